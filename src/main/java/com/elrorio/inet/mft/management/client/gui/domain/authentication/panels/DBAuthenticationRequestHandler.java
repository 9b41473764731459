/*
 * Supplies the DB authentication panel through context events. The constructor binds this object
 * for service-select and component-collection events, so nothing else has to register it. When a
 * select event carries a DB authentication descriptor, a panel filled from that descriptor becomes
 * the event's component. A collection request for the authentication descriptor type adds a blank
 * one.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DBAuthenticationRequestHandler implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext eventContext;

    public DBAuthenticationRequestHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Non-matching descriptors leave the event as it was, so the matching handler among the
        // bound ones decides the panel.
        if (descriptor instanceof DBAuthenticationServiceDescriptor) {
            event.setComponent(new DBAuthenticationPanel(eventContext, event.getName(), (DBAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class clazz = event.getType();
        // Only the exact authentication descriptor class matches; subclasses passed as the type
        // contribute no panel.
        if (AuthenticationServiceDescriptor.class.equals(clazz)) {
            event.addComponent(new DBAuthenticationPanel(eventContext, event.getName()));
        }
    }
}
