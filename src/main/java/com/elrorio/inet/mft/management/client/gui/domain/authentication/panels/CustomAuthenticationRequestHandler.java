/*
 * Supplies the custom authentication panel to the GUI through context events. The constructor
 * binds this object for service-select and component-collection events, so building it is the only
 * registration step. A select event carrying a custom descriptor gets a prefilled panel. A
 * collection request for the authentication descriptor type gets a blank panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class CustomAuthenticationRequestHandler implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext eventContext;

    public CustomAuthenticationRequestHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types are left untouched, so another handler bound to the same event
        // can set its own panel instead.
        if (descriptor instanceof CustomAuthenticationServiceDescriptor) {
            event.setComponent(new CustomAuthenticationPanel(eventContext, event.getName(), (CustomAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class clazz = event.getType();
        // The requested type is matched by exact class equality, so a request naming a subclass of
        // the authentication descriptor type gets nothing from this handler.
        if (AuthenticationServiceDescriptor.class.equals(clazz)) {
            event.addComponent(new CustomAuthenticationPanel(eventContext, event.getName()));
        }
    }
}
