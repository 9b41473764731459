/*
 * Connects HTTP services to the management GUI through the same three events as the other
 * transport handlers. It answers ServiceSelectEvent with an HTTP editing panel, TransportEvent
 * with an HttpServiceRow, and a TransportServiceDescriptor ComponentCollectionEvent with a blank
 * HTTP panel. Unlike the FTP and AFTP handlers, its panels take no key aliases, and its row
 * receives the EventContext.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class HttpTransportHandler implements ServiceSelectHandler, TransportEventHandler, ComponentCollectionHandler {

    private final EventContext eventContext;

    /**
     * Constructing the handler binds it to all three event types. eventContext must not be null.
     */
    public HttpTransportHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(TransportEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Only HttpServiceDescriptor instances get a panel. Other types, and null, are left to
        // other bound handlers.
        if (descriptor instanceof HttpServiceDescriptor) {
            event.setComponent(new HttpServicePanel(eventContext, (HttpServiceDescriptor) descriptor));
        }
    }

    public void onTransportEvent(TransportEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof HttpServiceDescriptor) {
            // The row reads its host and port from Registry when displayed, so nothing is computed
            // here.
            event.setResult(new HttpServiceRow(eventContext, (HttpServiceDescriptor) descriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        // Adds a blank panel only for an exact TransportServiceDescriptor request.
        if (TransportServiceDescriptor.class.equals(type)) {
            event.addComponent(new HttpServicePanel(eventContext));
        }
    }
}
