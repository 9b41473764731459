package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.io.File;

import net.phonefactor.pfsdk.PFAuth;

/**
 * The phone factor service factory is a service manager (DomainServiceManager) used to
 * construct, configure, and manage a single instance of the phone factor service as
 * described by a ServiceDescriptor.
 */
public class PhoneFactorServiceFactory extends DomainServiceManager {

    private static final String serviceName = decode(toChars(""));

    /**
     * Constructs a new PhoneFactorServiceFactory with the given name in the given context.
     *
     * @param name    The display name of this service
     * @param context The associated SubsystemContext
     */
    public PhoneFactorServiceFactory(String name, SubsystemContext context) {
        super(serviceName, name, context);
    }

    /**
     * Determine if this service factory supports this descriptor.
     *
     * @param descriptor The ServiceDescriptor to check
     * @return <code>true</code> if a service from this factory could be started with this descriptor; <code>false</code> otherwise
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return PFServiceDescriptor.class == descriptor.getClass();
    }

    /**
     * Create the phone factor service instance. This initializes the phone factor
     * authentication with the license directory and password and returns a phone factor service.
     *
     * @param descriptor A non-<code>null</code> ServiceDescriptor describing the service to be created
     * @param context    The EventContext within which any listeners should be attached
     * @return A new phone factor service
     * @throws Exception Thrown if the service cannot be created
     */
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        PFServiceDescriptor pfDescriptor = (PFServiceDescriptor) descriptor;
        PFAuth auth = new PFAuth();
        auth.initialize(withTrailingSeparator(pfDescriptor.getLicenseDirectory()), pfDescriptor.getPassword());
        auth.setAllowInternationalCalls(pfDescriptor.isInternationalCallsAllowed());
        return new PhoneFactorService(auth);
    }

    /**
     * Obtain the default service descriptor. None is provided in this implementation.
     *
     * @return null. No default is provided.
     */
    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    private String withTrailingSeparator(String path) {
        return path.endsWith(File.separatorChar + "") ? path : path + File.separatorChar;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) key(i);
        }
        return new String(chars).intern();
    }

    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return ']';
            case 1:
                return '!';
            case 2:
                return 'v';
            case 3:
                return '2';
            default:
                return 'U';
        }
    }
}
