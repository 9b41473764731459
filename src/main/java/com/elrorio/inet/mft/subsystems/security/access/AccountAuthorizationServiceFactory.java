/*
 * Manages the account authorization service for one domain under a name built at class load. It
 * accepts only descriptors whose exact class is AccountAuthorizationServiceDescriptor and offers
 * no default descriptor. From an accepted descriptor it builds an AccountAuthorizationService from
 * the maximum attempts, maximum timeout and restoring timeout.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class AccountAuthorizationServiceFactory extends DomainServiceManager {

    public AccountAuthorizationServiceFactory(String domainName, SubsystemContext context) {
        super(serviceName, domainName, context);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the descriptor type is not supported.
        return AccountAuthorizationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast holds only for descriptors that pass supports; any other class throws
        // ClassCastException here.
        AccountAuthorizationServiceDescriptor asDescriptor = (AccountAuthorizationServiceDescriptor) descriptor;
        // The service constructor asserts all three values are at least zero; the context argument
        // is not passed in.
        return new AccountAuthorizationService(asDescriptor.getMaxAttempts(), asDescriptor.getMaxTimeout(),
                asDescriptor.getRestoringTimeout());
    }

    /**
     * Static initialisation runs before any constructor, so serviceName is set before it reaches
     * super.
     */
    private static final String serviceName = decode(toChars(""));

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * XORs each char with one of five key chars chosen by index % 5 and interns the result.
     */
    private static String decode(char[] chars) {
        int index = 0;
        for (int length = chars.length; index < length; index++) {
            chars[index] ^= index % 5 == 0 ? 'p' : index % 5 == 1 ? '8' : index % 5 == 2 ? 'A' : index % 5 == 3 ? 'n' : ']';
        }
        return new String(chars).intern();
    }
}
