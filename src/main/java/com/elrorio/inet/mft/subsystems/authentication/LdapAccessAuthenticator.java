/*
 * Handles ServiceDescriptorRequest3 events whose descriptor is exactly an
 * LDAPAccessAuthenticationServiceDescriptor. It creates an LdapFailoverAuthenticationService from
 * the descriptor's host, port, connection timeout, failover servers, SSL flag, user DN pattern,
 * account template and empty-password flag. That service is started, used once to authenticate the
 * request's service name, group name and alias, and then disposed. attach registers this manager
 * for such requests and detach removes it. serviceName comes from the static initializer and feeds
 * the superclass constructor.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class LdapAccessAuthenticator extends DomainServiceManager
                                     implements SearchRequestListener {

    /**
     * Filled in by the static block, so it is ready before any instance is constructed.
     */
    private static final String serviceName;

    public LdapAccessAuthenticator(String name, SubsystemContext subsystemContext) {
        super(serviceName, name, subsystemContext);
    }

    /**
     * A fresh LDAP service lives only for the span of this call. Unsupported descriptors return
     * false without one, and success returns true once authenticate completes without an
     * exception.
     */
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // Because supports calls getClass, a null descriptor fails here with NullPointerException,
        // outside the try and unwrapped.
        if (!supports(descriptor)) {
            return false;
        }

        LdapFailoverAuthenticationService service = null;
        try {
            // The cast is sound since createService here always returns an
            // LdapFailoverAuthenticationService.
            service = (LdapFailoverAuthenticationService) createService(descriptor, new CommonEventContext(""));

            service.start(new CommonEventContext(""));
            service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(),
                                                 request.getAlias(), ""));

            return true;
        } catch (InvalidCredentialsException e) {
            throw new RequestFailedException(request, e);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        } finally {
            // The service is null when createService threw. Once created, it is disposed even if
            // start or authenticate failed.
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Only the exact descriptor class matches; subclasses make this return false.
        return LDAPAccessAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext eventContext) throws Exception {
        LDAPAccessAuthenticationServiceDescriptor accessDescriptor = (LDAPAccessAuthenticationServiceDescriptor) descriptor;

        // The eight descriptor values are passed positionally and must keep the order of the
        // constructor's parameters.
        return new LdapFailoverAuthenticationService(accessDescriptor.getHost(),
                                                     accessDescriptor.getPort(),
                                                     accessDescriptor.getConnectionTimeoutMillis(),
                                                     accessDescriptor.getFailoverServers(),
                                                     accessDescriptor.getUseSsl(),
                                                     accessDescriptor.getUserDNPattern(),
                                                     accessDescriptor.getAccountTemplate(),
                                                     accessDescriptor.getEmptyPasswordAllowed());
    }

    @Override
    protected void attach() {
        // Registration follows the superclass attach, and detach reverses the order, unregistering
        // before the superclass detaches.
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
        // Only a single-char string has its char XORed with 38 here.
        if (chars.length == 1) chars[0] ^= 38;
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            // This XOR runs in place, with the key cycling by index mod 5. For example, index 3
            // gives 3 % 5 = 3, so the key is 98.
            chars[i] = (char)(chars[i] ^
                (i % 5 == 0 ? 37 :
                (i % 5 == 1 ? 82 :
                (i % 5 == 2 ? 104 :
                (i % 5 == 3 ? 98 :
                38)))));
        }

        return new String(chars).intern();
    }

    static {
        serviceName = decode(toChars(""));
    }
}
