package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Keeps a domain's upload limit service: the file rules (banned files) of its
 * {@link UploadLimitServiceDescriptor}.
 */
public class UploadLimitServiceFactory extends DomainServiceManager {

    private static final String typeName = "";

    public UploadLimitServiceFactory(String name, SubsystemContext context) {
        // name is the domain name; the fixed type name goes to the base with it.
        super(typeName, name, context);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Only an exact UploadLimitServiceDescriptor matches; subclasses are rejected.
        return UploadLimitServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // A domain with no descriptor of its own gets a new default one, so a rule service can
        // always be created.
        return new UploadLimitServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        UploadLimitServiceDescriptor d = (UploadLimitServiceDescriptor) descriptor;
        // The descriptor's rules and enabled flag become a FileOperationRuleService.
        return new FileOperationRuleService(d.getRules(), d.isEnabled());
    }
}
