/*
 * Wires one domain into the logging view. bindDomain hands a DomainDescriptor to five
 * collaborators in a fixed order: it starts the LogController, names the search controller after
 * the domain, registers the log service, then loads the syslog and second log controllers.
 * applyName only appends a line to the LogController.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;

public class DomainLogCoordinator {

    private final LogController store;
    private final LogSearchController2 controller;
    private final DomainLogRegistrar registry;
    private final SyslogPanelController listeners;
    private final LogController2 presenter;

    /**
     * All five collaborators are required, and Assert.notNull checks each one before it is stored.
     */
    public DomainLogCoordinator(LogController store, LogSearchController2 controller, DomainLogRegistrar registry, SyslogPanelController listeners, LogController2 presenter) {
        Assert.notNull(store);
        this.store = store;
        Assert.notNull(controller);
        this.controller = controller;
        Assert.notNull(registry);
        this.registry = registry;
        Assert.notNull(listeners);
        this.listeners = listeners;
        Assert.notNull(presenter);
        this.presenter = presenter;
    }

    public void bindDomain(DomainDescriptor descriptor) {
        store.start();
        controller.setSearchName(descriptor.getName());
        registry.register(descriptor);
        listeners.load(descriptor);
        presenter.load(descriptor);
    }

    public void applyName(String message) {
        store.appendLine(message);
    }

}
