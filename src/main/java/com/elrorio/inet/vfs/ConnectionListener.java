/*
 * Callback pair for connection open and close; only onConnect may throw FileSystemException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.net.Connection;

public interface ConnectionListener {

	void onConnect(Connection getConnection) throws FileSystemException;

	void onDisconnect(Connection getConnection);
}
