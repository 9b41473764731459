/*
 * Request that looks up a drop zone by name. The name is checked with Assert.isValidString, accept
 * passes the request to a DropZoneRequestHandler2, and a handler stores its answer with
 * setDropZone. getDropZone returns null until that happens.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DropZoneRequest3 implements Request<DropZoneRequestHandler2> {
    private final String name;
    private DropZoneDescriptor dropZone;

    public DropZoneRequest3(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    /**
     * Returns true once the handler call completes, and exceptions from the handler propagate.
     */
    public boolean accept(DropZoneRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public DropZoneDescriptor getDropZone() {
        return dropZone;
    }

    /**
     * Rejects null, so a handler cannot clear a result it set earlier.
     */
    public void setDropZone(DropZoneDescriptor dropZone) {
        Assert.notNull(dropZone);
        this.dropZone = dropZone;
    }

}
