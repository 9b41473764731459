/*
 * Domain service manager that builds MaxIPConnectionsService instances from descriptors. It
 * accepts only descriptors whose class is exactly MaxIPConnectionsServiceDescriptor and passes
 * that descriptor's value to the service as its per-IP connection limit. It provides no default
 * descriptor, so a service is created only from a descriptor of that class.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxIPConnectionsServiceFactory extends DomainServiceManager {

    private static final String serviceType = decode(toChars(""));

    public MaxIPConnectionsServiceFactory(String domainName, SubsystemContext context) {
        super(serviceType, domainName, context);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // The check uses class equality, not instanceof, so a subclass of
        // MaxIPConnectionsServiceDescriptor is not supported.
        return MaxIPConnectionsServiceDescriptor.class.equals(descriptor.getClass());
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        MaxIPConnectionsServiceDescriptor maxIpDescriptor = (MaxIPConnectionsServiceDescriptor)descriptor;
        // The descriptor value becomes the limit, which the service constructor checks against
        // zero.
        return new MaxIPConnectionsService(maxIpDescriptor.getValue());
    }

    /**
     * A one-character input is XORed with 0x1d before decode; longer input is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length==1) {
            chars[0] ^= 0x1d;
        }

        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i<length; i++) {
            char k;
            switch (i%5) {
                case 0 : {
                    k = 'n';
                    break;
                }
                case 1 : {
                    k = '7';
                    break;
                }
                case 2 : {
                    k = '\05';
                    break;
                }
                case 3 : {
                    k = 'Q';
                    break;
                }
                default : {
                    k = '\35';
                }
            }
            chars[i] ^= k;
        }

        return new String(chars).intern();
    }
}
