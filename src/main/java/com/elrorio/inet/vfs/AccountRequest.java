/*
 * Request pairing a non-null account with a non-null virtual file; accept hands it to an
 * AccountRequestHandler and returns false, and onNotHandled does nothing. Unlike
 * AccountAccessRequest, constructing one touches no shared static state.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest implements Request<AccountRequestHandler> {

    private final Account account;
    private final VirtualFile getVirtualFile;

    public AccountRequest(Account account, VirtualFile getVirtualFile) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(getVirtualFile);
        this.getVirtualFile = getVirtualFile;
    }

    /**
     * Returns false, whereas FileOperationRequest.accept returns true.
     */
    public boolean accept(AccountRequestHandler getRequestHandler, EventContext getContext) throws Request.RequestException {
        getRequestHandler.handle(this, getContext);
        return false;
    }

    public void onNotHandled() throws Request.RequestException {
    }

    public Account account() {
        return this.account;
    }

    public VirtualFile getVirtualFile() {
        return this.getVirtualFile;
    }
}
