/*
 * Connects the file store editor panel to an event context. Binding happens in the constructor, so
 * the handler takes part in service selection and component collection as soon as it is created.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileStoreRequestHandler implements ServiceSelectHandler, ComponentCollectionHandler {

    private final EventContext context;

    public FileStoreRequestHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceSelectEvent.class, this);
        this.context.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent e) {
        ServiceDescriptor d = e.getDescriptor();
        // Only file store descriptors are answered, with a new panel loaded from the descriptor.
        // Any other descriptor leaves the event as it was.
        if (d instanceof FileStoreServiceDescriptor) {
            e.setComponent(new FileStorePanel(context, (FileStoreServiceDescriptor) d));
        }
    }

    public void handle(ComponentCollectionEvent e) {
        Class type = e.getType();
        // An exact class comparison, not a subtype test. Every collection request for datastore
        // editors receives its own new, empty file store panel.
        if (DatastoreServiceDescriptor.class.equals(type)) {
            e.addComponent(new FileStorePanel(context));
        }
    }

}
