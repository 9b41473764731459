package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ftp.reply.AccountFileReader;
import com.elrorio.inet.ftp.reply.ImportArguments;
import com.elrorio.inet.ftp.reply.WindowCloseListener;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferMessageException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

class TransferListener implements ImportArguments {
    private final AdHocTransferService service;
    private final SessionContext transferObjects;
    private final String transferObjectId;
    private final VirtualFile sessionAccount;

    TransferListener(AdHocTransferService service, SessionContext transferObjects, String transferObjectId, VirtualFile sessionAccount) {
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(transferObjects);
        this.transferObjects = transferObjects;
        Assert.isValidString(transferObjectId);
        this.transferObjectId = transferObjectId;
        Assert.notNull(sessionAccount);
        this.sessionAccount = sessionAccount;
    }

    @Override
    public void dataTransferred(AccountFileReader transferEvent, long bytes, long currentOffset) throws WindowCloseListener {
        try {
            service.purge(transferObjects, currentOffset);
        } catch (AdHocTransferMessageException e) {
            throw new WindowCloseListener();
        }
    }

    @Override
    public void transferCompleted(AccountFileReader transferEvent, long currentOffset, Throwable toSet) {
        if (toSet == null) {
            service.enqueue(transferObjects, transferObjectId, sessionAccount, currentOffset);
            return;
        }
        service.dispatch(transferObjects, transferObjectId, sessionAccount, currentOffset);
    }
}
