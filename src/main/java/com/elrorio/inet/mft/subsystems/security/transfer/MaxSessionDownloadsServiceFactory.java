/*
 * Creates the per-domain session download limit services, giving the base manager one fixed
 * service name and turning each accepted descriptor into a service that holds the descriptor's
 * value.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxSessionDownloadsServiceFactory extends DomainServiceManager {

    private static final String serviceName = decode(toChars(""));

    public MaxSessionDownloadsServiceFactory(String domainName, SubsystemContext context) {
        super(serviceName, domainName, context);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class match, so subclasses of the descriptor are refused; a null descriptor throws
        // NullPointerException here.
        return MaxSessionDownloadsServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // Any other descriptor type throws ClassCastException at this cast.
        MaxSessionDownloadsServiceDescriptor msdd = (MaxSessionDownloadsServiceDescriptor) descriptor;
        return new MaxSessionDownloadsService(msdd.getValue());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input changes here; decode then XORs index 0 with 97, so that
        // character ends up XORed with 43 ^ 97 = 74.
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo five, e.g. index 7 gives 7 % 5 = 2 and key 111;
            // the result is interned.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
