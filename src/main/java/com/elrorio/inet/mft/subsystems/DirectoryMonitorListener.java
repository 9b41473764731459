/*
 * Callbacks a DirectoryMonitor sends about files added, changed (with before and after entries)
 * and removed, about completed scans and about an exceeded quota.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

public interface DirectoryMonitorListener {

	void fileAdded(DirectoryMonitor source, FileEntry2 fileEntry);

	void fileChanged(DirectoryMonitor source, FileEntry2 before, FileEntry2 after);

	void fileRemoved(DirectoryMonitor source, FileEntry2 fileEntry);

	void scanCompleted(DirectoryMonitor source);

	void quotaExceeded(DirectoryMonitor source);

}
