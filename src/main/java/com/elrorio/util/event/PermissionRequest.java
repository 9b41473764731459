/*
 * An event whose handled mark means denied. A handler calls setDenied with the reason, which also
 * stops handler iteration, and assertNotDenied throws the stored exception. A request that nobody
 * denies passes.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class PermissionRequest extends AbstractEvent {

    private PermissionException error;
    
    protected PermissionRequest(EventContext context) {
        super(context);
    }
    
    public void setDenied(PermissionException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }
    
    protected boolean isDenied() {
        return isHandled();
    }
    
    protected void assertNotDenied() throws PermissionException {
        if (isDenied()) throw error;
    }
}
