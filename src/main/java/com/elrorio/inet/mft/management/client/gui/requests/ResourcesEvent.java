/*
 * Event asking handlers for the resource descriptors under a name; setResources records the answer
 * and marks it handled, and an unanswered event yields empty arrays.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourcesEvent extends AbstractEvent {
    private final String name;
    private ResourceDescriptor[] resources;

    public ResourcesEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor[] getResources() {
        return resources != null ? resources : new ResourceDescriptor[0];
    }

    /**
     * Walks the descriptors through a TransformIterator that applies ResourceNameFunction, copies
     * the names into a collection and converts that to a String array; with no resources the
     * result is empty.
     */
    public String[] getResourceNames() {
        return Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(getResources(), new ResourceNameFunction(this))), String.class);
    }

    public void setResources(ResourceDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    /**
     * No handled check, so an unanswered dispatch returns normally.
     */
    public ResourcesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ResourcesHandler)handler).handle(this);
    }
}
