/*
 * Handles ServiceDescriptorRequest3 events whose descriptor is exactly a
 * DBAccessAuthenticationServiceDescriptor. For each one it builds a DatabaseAuthenticationService
 * from the descriptor's URL and account template, starts it, and authenticates the request's
 * service name, group name and alias. The service is disposed afterwards. attach and detach
 * register and unregister this manager for those requests. serviceName is computed once at class
 * initialization and passed to the superclass constructor.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class DbAccessAuthenticator extends DomainServiceManager
                                   implements SearchRequestListener {

    /**
     * Set only in the static initializer, which runs before any constructor can pass it to super.
     */
    private static final String serviceName;

    public DbAccessAuthenticator(String name, SubsystemContext subsystemContext) {
        super(serviceName, name, subsystemContext);
    }

    /**
     * Each request gets a fresh service that is created, started, used for one authenticate call
     * and then disposed. True means authenticate returned without throwing.
     */
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // A null descriptor makes supports throw NullPointerException here, outside the try, so
        // that exception is not wrapped.
        if (!supports(descriptor)) {
            return false;
        }

        DatabaseAuthenticationService service = null;
        try {
            service = (DatabaseAuthenticationService) createService(descriptor, new CommonEventContext(""));

            service.start(new CommonEventContext(""));
            service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(),
                                                 request.getAlias(), ""));

            return true;
        } catch (InvalidCredentialsException e) {
            throw new RequestFailedException(request, e);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        } finally {
            // The service is null only when createService threw. A service whose start or
            // authenticate failed is still disposed.
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the descriptor type is rejected.
        return DBAccessAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext eventContext) throws Exception {
        DBAccessAuthenticationServiceDescriptor accessDescriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;

        return new DatabaseAuthenticationService(accessDescriptor.getUrl(),
                                                 accessDescriptor.getAccountTemplate());
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, ServiceDescriptorRequest3.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ServiceDescriptorRequest3.class);
        super.detach();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-char array gets this extra XOR with 38 before decode runs.
        if (chars.length == 1) chars[0] ^= 38;
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            // The key cycles by index mod 5: index 7 gives 7 % 5 = 2, so the key is 114. The array
            // is changed in place and the result is interned.
            chars[i] = (char)(chars[i] ^
                (i % 5 == 0 ? 84 :
                (i % 5 == 1 ? 9 :
                (i % 5 == 2 ? 114 :
                (i % 5 == 3 ? 118 :
                38)))));
        }

        return new String(chars).intern();
    }

    static {
        serviceName = decode(toChars(""));
    }
}
