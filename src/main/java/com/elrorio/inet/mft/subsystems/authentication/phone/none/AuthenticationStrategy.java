package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * What a phone authentication subview does with an account's phone authentication service.
 */
public interface AuthenticationStrategy {

    /** Whether the subview is the one for the account's current service descriptor. */
    boolean accepts(ProgressSource source, ServiceDescriptor serviceDescriptor);

    /** Applies the subview's choice to the account; returns the account's new service descriptor. */
    ServiceDescriptor authenticate(ProgressSource parent, EventContext context, String account, ServiceDescriptor serviceDescriptor) throws Exception;
}
