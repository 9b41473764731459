package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Factory for the IP authorization service
 */
public class IPAuthorizationServiceFactory extends DomainServiceManager {

    //region Constructors

    public IPAuthorizationServiceFactory(String domain, SubsystemContext context) {
        super(serviceName, domain, context);
    }

    //endregion

    //region Methods

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return IPAuthorizationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(
        ServiceDescriptor serviceDescriptor,
        EventContext context
    ) throws Exception {
        IPAuthorizationServiceDescriptor descriptor =
            (IPAuthorizationServiceDescriptor)serviceDescriptor;
        return new IPAuthorizationService(
            descriptor.getMaxAttempts(), 
            descriptor.getMaxTimeout(),
            descriptor.getRestoringTimeout()
        );
    }

    //endregion

    private static final String serviceName = decode(toChars(""));

    private static char[] toChars(String str) {
        char[] ch = str.toCharArray();
        if(ch.length == 1) {
            ch[0] ^= 13;
        }
        return ch;
    }

    private static String decode(char[] ch) {
        for(int i = 0, n = ch.length; i < n; i++) {
            switch(i % 5) {
                case 0: ch[i] ^= 42; break;
                case 1: ch[i] ^= 126; break;
                case 2: ch[i] ^= 72; break;
                case 3: ch[i] ^= 81; break;
                default: ch[i] ^= 13;
            }
        }
        return new String(ch).intern();
    }
}
