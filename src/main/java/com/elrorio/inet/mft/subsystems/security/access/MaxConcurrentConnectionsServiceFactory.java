/*
 * Builds the connection-limit service for a domain from configuration descriptors. The supports
 * check admits only descriptors whose class is exactly the limit descriptor. No default descriptor
 * is supplied, and createService turns an admitted descriptor's value into the service's limit.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxConcurrentConnectionsServiceFactory extends DomainServiceManager {

    //region Constructors

    public MaxConcurrentConnectionsServiceFactory(String domain, SubsystemContext context) {
        super(serviceName, domain, context);
    }

    //endregion

    //region Methods

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the limit descriptor is not admitted.
        return MaxConcurrentConnectionsServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // Returning null supplies no default descriptor.
        return null;
    }

    @Override
    protected Service<EventContext> createService(
        ServiceDescriptor serviceDescriptor,
        EventContext context
    ) throws Exception {
        MaxConcurrentConnectionsServiceDescriptor descriptor =
            (MaxConcurrentConnectionsServiceDescriptor)serviceDescriptor;
        // The cast relies on supports having admitted only this descriptor class; a negative value
        // is rejected by the service constructor.
        return new MaxConcurrentConnectionsService(descriptor.getValue());
    }

    //endregion

    private static final String serviceName = decode(toChars(""));

    private static char[] toChars(String str) {
        char[] ch = str.toCharArray();
        // A one-char input is XORed here with the key used for the fifth position below; other
        // lengths pass unchanged.
        if(ch.length == 1) {
            ch[0] ^= 0x7b;
        }
        return ch;
    }

    private static String decode(char[] ch) {
        // Each char is XORed with one of five keys chosen by index modulo 5, changing the array in
        // place before interning.
        for(int i = 0, n = ch.length; i < n; i++) {
            switch(i % 5) {
                case 0: ch[i] ^= 0x25; break;
                case 1: ch[i] ^= 0x45; break;
                case 2: ch[i] ^= 0x57; break;
                case 3: ch[i] ^= 0x35; break;
                default: ch[i] ^= 0x7b;
            }
        }
        return new String(ch).intern();
    }
}
