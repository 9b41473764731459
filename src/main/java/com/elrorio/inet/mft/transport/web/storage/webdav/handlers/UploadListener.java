/*
 * Follows one upload into a virtual file store. Each progress step charges its byte delta to the
 * session through setSessionLimit. Completion keeps the error for getError and passes the final
 * byte count to the store.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ftp.reply.ReplyException;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

class UploadListener implements TransferProgressListener {

    private final VirtualFileStore operationService;
    private final SessionContext context;
    private final VirtualFile file;

    /**
     * Null until transferCompleted runs, and still null after a transfer that succeeded.
     */
    private Throwable error;

    UploadListener(VirtualFileStore operationService, SessionContext context, VirtualFile file) {
        Assert.notNull(operationService);
        this.operationService = operationService;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(file);
        this.file = file;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Passes delta, not total: chunks of 4096 and then 1024 bytes give two calls, with 4096 and
     * then 1024. Any exception from the store is rethrown as a ReplyException.
     */
    public void dataTransferred(DataTransferMode transfer, long total, long delta) throws ReplyException {
        try {
            operationService.setSessionLimit(context, delta);
        } catch (Exception e) {
            throw new ReplyException();
        }
    }

    public void transferCompleted(DataTransferMode transfer, long uploaded, Throwable error) {
        this.error = error;
        if (error == null) {
            operationService.setCreated(context, file, uploaded);
            if (!AbstractMessageHandler.loopBreakFlag) return;
        }
        // Reached whenever error is non-null, with the uploaded count that the transfer reported.
        operationService.setPermissions(context, file, uploaded);
    }
}
