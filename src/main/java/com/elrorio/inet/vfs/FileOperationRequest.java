/*
 * Request carrying a virtual file and the FileOperationRule.Scope of the operation; accept hands
 * it to a FileOperationHandler and returns true, unlike the account requests, which return false.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FileOperationRequest implements Request<FileOperationHandler> {

    private final VirtualFile getVirtualFile;
    private final FileOperationRule.Scope getScope;

    public FileOperationRequest(VirtualFile getVirtualFile, FileOperationRule.Scope getScope) {
        // AccountAccessRequest.eventCount is read before the null checks. When it is nonzero, the
        // constructor toggles AbstractEvent.flipped, which decides whether later
        // AccountAccessRequest constructions increment that counter.
        int count = AccountAccessRequest.eventCount;
        Assert.notNull(getVirtualFile);
        this.getVirtualFile = getVirtualFile;
        Assert.notNull(getScope);
        this.getScope = getScope;
        if (count != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public VirtualFile getVirtualFile() {
        return this.getVirtualFile;
    }

    public FileOperationRule.Scope getScope() {
        return this.getScope;
    }

    public boolean accept(FileOperationHandler getRequestHandler, EventContext getContext) throws Request.RequestException {
        getRequestHandler.handle(this, getContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
    }
}
