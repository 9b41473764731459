/*
 * Binds itself on the given event context for ServiceSelectEvent and ComponentCollectionEvent and
 * answers both with PamAuthenticationPanel instances. A selection event carrying a PAM descriptor
 * gets a panel built with that descriptor. A collection event asking for
 * AuthenticationServiceDescriptor components gets a panel built without one. Binding happens in
 * the constructor, so the handler is active as soon as it exists, and nothing here unbinds it.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PamAuthenticationRequestHandler implements ServiceSelectHandler,
        ComponentCollectionHandler {

  private final EventContext context;

  public PamAuthenticationRequestHandler(EventContext eventcontext) {
    Assert.notNull(eventcontext);
    this.context = eventcontext;
    this.context.bind(com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent.class,
      this);
    this.context
      .bind(
        com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent.class,
        this);
  }

  public void handle(ServiceSelectEvent serviceselectevent) {
    ServiceDescriptor servicedescriptor = serviceselectevent.getDescriptor();
    // For descriptors of other types the event's component is left unchanged.
    if (servicedescriptor instanceof PamAuthenticationServiceDescriptor) {
      serviceselectevent
        .setComponent(new PamAuthenticationPanel(context,
          serviceselectevent.getName(),
          (PamAuthenticationServiceDescriptor) servicedescriptor));
    }
  }

  public void handle(ComponentCollectionEvent componentcollectionevent) {
    Class class1 = componentcollectionevent.getType();
    // Exact equality with the AuthenticationServiceDescriptor type, so a request for a subtype
    // adds nothing.
    if (AuthenticationServiceDescriptor.class.equals(class1)) {
      componentcollectionevent
        .addComponent(new PamAuthenticationPanel(context,
          componentcollectionevent.getName()));
    }
  }
}
