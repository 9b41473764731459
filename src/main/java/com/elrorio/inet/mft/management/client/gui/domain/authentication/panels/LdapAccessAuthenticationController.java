package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A controller for the panels that configure LDAP Server Access authentication services. Clients may obtain panels for
 * configuring authentication services of type defined by
 * LDAPAccessAuthenticationServiceDescriptor class.
 *
 */
public class LdapAccessAuthenticationController implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext eventContext;

    /**
     * Constructs this controller with the specified <code>eventContext</code>. The <code>eventContext</code> must not
     * be null.
     *
     * @param eventContext the context to be associated with this controller
     */
    public LdapAccessAuthenticationController(EventContext eventContext) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    /**
     * Handles the <code>event</code> for LDAP Server Access service. The event may have an available
     * LDAPAccessAuthenticationServiceDescriptor (instance of this class or <code>null</code>) attached to it,
     * and this descriptor must be used to construct a panel for editing an LDAP Server Access authentication service's
     * configuration. The panel is attached to the <code>event</code>.
     *
     * @param event an object containing information about LDAP Server Access service to be edited
     */
    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            event.setComponent(new LdapAuthenticationPanel(eventContext, event.getName(), (LDAPAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    /**
     * Handles the <code>event</code> that determines the type of component required (LdapAuthenticationPanel
     * or <code>null</code>), and creates the component of required type.
     *
     * @param event an object containing information about required component type
     */
    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            event.addComponent(new LdapAuthenticationPanel(eventContext, event.getName()));
        }
    }
}
