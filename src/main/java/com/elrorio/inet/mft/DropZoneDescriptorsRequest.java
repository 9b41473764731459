/*
 * Collects drop zone descriptors: the request is created empty, and accept passes it to the
 * handler's handle, which can store a non-null collection via setDescriptors for the caller to
 * read. getDescriptors returns null if nothing was set; an unhandled request raises
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class DropZoneDescriptorsRequest implements Request<DropZoneDescriptorsRequestHandler> {

    private Collection<DropZoneDescriptor> descriptors;

    /**
     * Returns true after handle completes; exceptions from the handler propagate.
     */
    public boolean accept(DropZoneDescriptorsRequestHandler dropZoneDescriptorsRequestHandler, EventContext eventContext) throws Request.RequestException {
        dropZoneDescriptorsRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public Collection<DropZoneDescriptor> getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(Collection<DropZoneDescriptor> aDescriptors) {
        Assert.notNull(aDescriptors);
        descriptors = aDescriptors;
    }

}
