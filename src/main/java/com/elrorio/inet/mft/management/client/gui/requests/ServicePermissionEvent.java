/*
 * Permission request asking handlers whether an action on a service may proceed, carrying a name,
 * the service descriptor and an optional component. requirePermission runs the handlers and then
 * lets assertNotDenied decide whether a PermissionException is thrown.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServicePermissionEvent extends PermissionRequest {
    private final String name;
    private final ServiceDescriptor descriptor;
    private final JComponent component;

    public ServicePermissionEvent(EventContext context, String name, ServiceDescriptor descriptor, JComponent component) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // component is not checked, so it may be null.
        this.component = component;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Returns this, so a call can be chained once permission has been granted.
     */
    public ServicePermissionEvent requirePermission() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServicePermissionHandler)handler).handle(this);
    }
}
