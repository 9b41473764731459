/*
 * Asks a DirectoryRequestHandler to resolve a named resource into a ResourceDescriptor. accept
 * calls the handler's handle and returns true once it returns, and the handler may store the
 * result with setResourceDescriptor for the caller to read.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 *
 * Request which loads resource represented by {@link ResourceDescriptor}.
 *
 */
public class ResourceRequest implements Request<DirectoryRequestHandler> {

    private final String name;
    /**
     * Null until a handler calls setResourceDescriptor, which rejects null, so a null from
     * getResourceDescriptor means no result was stored.
     */
    private ResourceDescriptor resourceDescriptor;

    public ResourceRequest(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(DirectoryRequestHandler directoryRequestHandler, EventContext eventContext)
            throws RequestException {
        directoryRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }
}
