/*
 * Creates the per-domain session upload limit services under one fixed service name, turning each
 * accepted descriptor's value into a MaxSessionUploadsService, which checks that the value is not
 * negative.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxSessionUploadsServiceFactory extends DomainServiceManager {

    private static final String serviceName = decode(toChars(""));

    public MaxSessionUploadsServiceFactory(String domainName, SubsystemContext context) {
        super(serviceName, domainName, context);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Only the exact descriptor class passes; subclasses are refused and null throws
        // NullPointerException.
        return MaxSessionUploadsServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // No default descriptor is offered by this factory.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // Other descriptor types fail here with ClassCastException.
        MaxSessionUploadsServiceDescriptor muds = (MaxSessionUploadsServiceDescriptor) descriptor;
        return new MaxSessionUploadsService(muds.getValue());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets XORed with 0x62 and later with 60 at index 0 in decode, a net
        // XOR of 0x62 ^ 60 = 94.
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo five: index 3 uses 54, and index 8 gives 8 % 5 = 3
            // and uses 54 again.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
