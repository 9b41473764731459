/*
 * Request carrying a non-null account and the virtual file it concerns; accept hands it to an
 * AccountAccessHandler and then returns false, and onNotHandled does nothing.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountAccessRequest implements Request<AccountAccessHandler> {

    private final Account account;
    private final VirtualFile getVirtualFile;
    public static int eventCount;

    public AccountAccessRequest(Account account, VirtualFile virtualFile) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(virtualFile);
        this.getVirtualFile = virtualFile;
        // While AbstractEvent.flipped is set, each construction increments the static eventCount,
        // which FileOperationRequest reads.
        if (AbstractEvent.flipped) { ++eventCount; }
    }

    public boolean accept(AccountAccessHandler getRequestHandler, EventContext getContext) throws Request.RequestException {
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
