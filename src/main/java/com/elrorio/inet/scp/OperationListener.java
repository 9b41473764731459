/*
 * Callbacks an operation calls during copying: start, progress with offset and total, completion,
 * and directory creation.
 */
package com.elrorio.inet.scp;

import java.io.File;

public interface OperationListener {
    void onTransferStarted(File file);
    void onTransferProgress(File file, long currentOffset, long length);
    void onTransferCompleted(File file, long length);

    void onDirectoryCreated(File directory);
}
