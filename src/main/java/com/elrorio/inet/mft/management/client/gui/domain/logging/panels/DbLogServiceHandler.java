/*
 * Provides the database log-service editor panel through the event context. It binds itself for
 * ServiceSelectEvent and ComponentCollectionEvent as soon as it is constructed and never unbinds.
 * A selection of a DBLogServiceDescriptor gets a panel editing that descriptor, and a collection
 * request for the LogServiceDescriptor type gets a new empty panel. Any other event is left
 * untouched for other handlers.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbLogServiceHandler implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext context;

    public DbLogServiceHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceSelectEvent.class, this);
        this.context.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof is false for null, so an event without a descriptor is ignored.
        if (descriptor instanceof DBLogServiceDescriptor) {
            event.setComponent(new DbLogServicePanel(context, (DBLogServiceDescriptor) descriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        // An exact class match: a request for a subtype of LogServiceDescriptor adds nothing here,
        // and a null type is ignored.
        if (LogServiceDescriptor.class.equals(type)) {
            event.addComponent(new DbLogServicePanel(context));
        }
    }
}
