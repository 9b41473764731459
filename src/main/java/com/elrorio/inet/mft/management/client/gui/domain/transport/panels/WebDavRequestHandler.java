/*
 * Handles WebDav requests on the shared event context, binding itself to three event types in its
 * constructor. A service-select event for a WebDav descriptor gets a prefilled WebDavServicePanel,
 * and a transport event gets a WebDavTransportEndpoint. A collection request for transport service
 * descriptors gets an empty WebDav panel. Unlike the SFTP handler it needs no key aliases and
 * catches no exceptions, so failures reach the event dispatcher.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavRequestHandler implements ServiceSelectHandler, TransportEventHandler, ComponentCollectionHandler {

	private final EventContext eventContext;

	public WebDavRequestHandler(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		// Bound after eventContext is set, because the panels and endpoints created by the
		// handlers receive that field.
		this.eventContext.bind(ServiceSelectEvent.class, this);
		this.eventContext.bind(TransportEvent.class, this);
		this.eventContext.bind(ComponentCollectionEvent.class, this);
	}

	public void handle(ServiceSelectEvent event) {
		ServiceDescriptor service = event.getDescriptor();
		if (service instanceof WebDavServiceDescriptor) {
			// Only WebDav descriptors are answered; other types leave the event unchanged.
			event.setComponent(new WebDavServicePanel(eventContext, (WebDavServiceDescriptor)service));
		}
	}

	public void onTransportEvent(TransportEvent event) {
		ServiceDescriptor service = event.getDescriptor();
		if (service instanceof WebDavServiceDescriptor) {
			// The endpoint gets the event context as well as the descriptor.
			event.setResult(new WebDavTransportEndpoint(eventContext, (WebDavServiceDescriptor)service));
		}
	}

	public void handle(ComponentCollectionEvent event) {
		Class type = event.getType();
		// Exact class match: only requests for TransportServiceDescriptor itself add a panel.
		if (TransportServiceDescriptor.class.equals(type)) {
			// Each matching request adds a new empty panel.
			event.addComponent(new WebDavServicePanel(eventContext));
		}
	}

    public static int instanceCount;

}
