/*
 * Progress listener that reports the transfer of one file back to AdHocTransferService. Each
 * data-transferred notification passes the current offset to service.purge and turns its
 * AdHocTransferMessageException into a TransferListenerException. On completion it hands the final
 * offset to service.enqueue when no error occurred and to service.dispatch otherwise, using the
 * same session context, transfer object id and file.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferListenerException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferMessageException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

class TransferListener implements TransferProgressListener {
    private final AdHocTransferService service;
    private final SessionContext context;
    private final String transferObjectId;
    private final VirtualFile file;

    TransferListener(AdHocTransferService service, SessionContext context, String transferObjectId, VirtualFile file) {
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(context);
        this.context = context;
        // All four arguments are required, and the id must also satisfy Assert.isValidString.
        Assert.isValidString(transferObjectId);
        this.transferObjectId = transferObjectId;
        Assert.notNull(file);
        this.file = file;
    }

    @Override
    public void dataTransferred(DataTransferMode transferEvent, long bytes, long currentOffset) throws TransferListenerException {
        try {
            service.purge(context, currentOffset);
        } catch (AdHocTransferMessageException e) {
            throw new TransferListenerException();
        }
    }

    @Override
    public void transferCompleted(DataTransferMode transferEvent, long currentOffset, Throwable error) {
        // A null error counts as success.
        if (error == null) {
            service.enqueue(context, transferObjectId, file, currentOffset);
            return;
        }
        service.dispatch(context, transferObjectId, file, currentOffset);
    }
}
