/*
 * Registers itself on an event context to supply account-authentication panels. When a service is
 * selected and its descriptor is an account-authentication descriptor, it attaches a panel built
 * from that descriptor. When components are collected for the authentication-descriptor type, it
 * adds a blank panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationRequestHandler implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext eventContext;

    public AuthenticationRequestHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // Both event types are bound inside the constructor, so creating the handler is all it
        // takes to start receiving events.
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();

        // Any other descriptor type leaves the event's component as it was.
        if( serviceDescriptor instanceof AccountAuthenticationServiceDescriptor) {
            event.setComponent(new AccountAuthenticationPanel((AccountAuthenticationServiceDescriptor)serviceDescriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        // The type is compared with equals rather than isAssignableFrom, so a request for a
        // subclass of the descriptor type gets no panel from here.
        if( AuthenticationServiceDescriptor.class.equals(type)) {
            event.addComponent(new AccountAuthenticationPanel());
        }
    }
    
}
