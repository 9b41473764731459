package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceChoiceWizardPanel;
import com.elrorio.inet.mft.management.client.gui.domain.name.DomainPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;

/**
 * The wizard of a new domain: its name and description, then its transport, data store and log services, each
 * chosen among the panels that the service kinds registered in the context offer.
 */
public class DomainWizard extends AbstractWizard {
    private final DomainPanel domainStep;
    private final ServiceChoiceWizardPanel transportStep;
    private final ServiceChoiceWizardPanel datastoreStep;
    private final ServiceChoiceWizardPanel logStep;

    public DomainWizard(EventContext context) {
        super(Registry.getFrame(), "", context);
        // Uses the context field that the super constructor set. The order of the addStep calls is
        // the order of the pages.
        domainStep = new DomainPanel(this.context);
        addStep(domainStep);
        transportStep = createServiceStep(TransportServiceDescriptor.class);
        addStep(transportStep);
        datastoreStep = createServiceStep(DatastoreServiceDescriptor.class);
        addStep(datastoreStep);
        logStep = createServiceStep(LogServiceDescriptor.class);
        addStep(logStep);
        // The wizard keeps a fixed 500 by 500 size with packed cleared.
        packed = false;
        setSize(500, 500);
    }

    public DomainDescriptor getDomainDescriptor() {
        return domainStep.getDescriptor();
    }

    /**
     * Each getter gives the service of the current choice in its step.
     */
    public ServiceDescriptor getTransportDescriptor() {
        return transportStep.getService();
    }

    public ServiceDescriptor getDatastoreDescriptor() {
        return datastoreStep.getService();
    }

    public ServiceDescriptor getLogDescriptor() {
        return logStep.getService();
    }

    private ServiceChoiceWizardPanel createServiceStep(Class<? extends ServiceDescriptor> type) {
        // The choices are the components gathered by dispatching a ComponentCollectionEvent for
        // the descriptor type.
        return new ServiceChoiceWizardPanel(context, "", "", "",
                new ComponentCollectionEvent(context, "", type).dispatch().getComponents(), true);
    }
}
