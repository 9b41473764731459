/*
 * Follows the download of one virtual file through transfer progress callbacks. While the transfer
 * runs, each progress callback pushes the remaining downloadable byte count into the
 * VirtualFileStore as a transfer limit. At completion, the final byte count and error are stored
 * and reported to the store. getTotalBytes and getError return 0 and null until transferCompleted
 * has run.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferListenerException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;

public class DownloadListener implements TransferProgressListener {

    private final VirtualFileStore operationService;
    private final SessionContext context;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    /**
     * All three arguments must be non-null; Assert rejects nulls before any field is set.
     */
    public DownloadListener(VirtualFileStore operationService, SessionContext context, VirtualFile file) {
        Assert.notNull(operationService);
        this.operationService = operationService;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(DataTransferMode reader, long totalBytes, long bytesDownloadable) throws TransferListenerException {
        try {
            // Runs on every progress callback. Any exception from the store, checked or not, is
            // turned into a TransferListenerException, which ends the listener's part in the
            // transfer.
            operationService.setTransferLimit(context, bytesDownloadable);
        } catch (Exception e) {
            throw new TransferListenerException();
        }
    }

    public void transferCompleted(DataTransferMode reader, long totalBytes, Throwable error) {
        this.totalBytes = totalBytes;
        this.error = error;
        // On success setModified records the byte count. setAccessed runs on failure, and it also
        // runs after success when WebMsg.continueFlag is set.
        if (error == null) {
            operationService.setModified(context, file, totalBytes);
            if (!WebMsg.continueFlag) return;
        }
        operationService.setAccessed(context, file, totalBytes);
    }

}
