/*
 * Event that carries a ServiceDescriptor to TransportEventHandler instances, which answer with a
 * TransportInfo through setResult. dispatch visits the handlers and then calls assertHandled.
 * Since setResult is what marks the event handled, a handler must call it for dispatch to pass
 * that check.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TransportEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;
    private TransportInfo result;


    public TransportEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public TransportInfo getResult() {
        return result;
    }

    /**
     * Rejects null, then marks the event handled. A later call replaces the earlier result.
     */
    public void setResult(TransportInfo result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public TransportEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler visited must implement TransportEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransportEventHandler) handler).onTransportEvent(this);
    }

    /**
     * Mutable static shared by EditServiceAction, SelectionGuardListener and ServiceDeployAction,
     * each of which reads a snapshot. The default of zero lets their loops run in full.
     */
    public static int guardFlag = 0;

}
