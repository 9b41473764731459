/*
 * Tracks one upload to a virtual file. Each chunk updates the progress token and is charged to the
 * session through the store; a failed charge aborts the transfer. On completion the token is
 * marked complete, the error is kept, and the form attributes are written to the file with the
 * final byte count. Which store write runs depends on the outcome and a shared flag.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ftp.reply.TransferListenerException;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class UploadListener implements TransferProgressListener {
    private final VirtualFileStore operationService;
    private final SessionContext context;
    private final VirtualFile file;
    private final UploadProgressToken token;
    private final FileUploadData uploadData;
    /**
     * Stays null until transferCompleted, so isSuccess also reports true while the upload is still
     * running.
     */
    private Throwable error;

    public UploadListener(VirtualFileStore operationService, SessionContext context,
                          VirtualFile file, UploadProgressToken progress, FileUploadData uploadData) throws IOException {
        Assert.notNull(operationService);
        this.operationService = operationService;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(progress);
        this.token = progress;
        this.uploadData = uploadData;
    }

    /**
     * Returns the token's bytes-read count, not a value kept by this listener.
     */
    public long getTotalBytes() {
        return token.getBytesRead();
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
    	return error == null;
    }

    /**
     * The limit call receives only the latest chunk size. Any exception from it becomes a
     * TransferListenerException that carries no cause.
     */
    public void dataTransferred(DataTransferMode reader, long totalBytes, long diffBytes) throws TransferListenerException {
        token.setBytesCopied(diffBytes);
        try {
            operationService.setSessionLimit(context, diffBytes);
        } catch (Exception e) {
            throw new TransferListenerException();
        }
    }

    public void transferCompleted(DataTransferMode reader, long diffBytes, Throwable error) {
        token.setBytesCopied(diffBytes);
        token.setComplete();
        this.error = error;

		// Without upload form data, an empty map is passed, so the store calls still run.
		Map attributes = uploadData != null ? uploadData.asAttributes() : Collections.emptyMap();

		// On success, setAttributes always runs, and putAttributes follows only while
		// AbstractMessageHandler.toggleFlag is true. On failure, only putAttributes runs.
		if (error == null) {
			operationService.setAttributes(context, file, diffBytes, attributes);
			if (!AbstractMessageHandler.toggleFlag)
				return;
		}

		operationService.putAttributes(context, file, diffBytes, attributes);
    }
}
