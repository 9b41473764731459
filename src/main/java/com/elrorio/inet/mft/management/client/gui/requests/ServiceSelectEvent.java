/*
 * Event asking handlers to supply the ServiceSelector for a service descriptor under a name;
 * setComponent records it and marks the event handled, and dispatch checks that some handler did
 * so.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceSelectEvent extends AbstractEvent {
    private final String name;
    private final ServiceDescriptor descriptor;
    private ServiceSelector component;

    public ServiceSelectEvent(EventContext context, String name, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Null until a handler calls setComponent.
     */
    public ServiceSelector getComponent() {
        return component;
    }

    public void setComponent(ServiceSelector component) {
        Assert.notNull(component);
        this.component = component;
        setHandled();
    }

    /**
     * assertHandled runs after every handler, so the check sees an answer from any of them.
     */
    public ServiceSelectEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceSelectHandler)handler).handle(this);
    }
}
