/*
 * Processes ServiceDescriptorRequest3 events whose descriptor is exactly an
 * LDAPAuthenticationServiceDescriptor. It builds an LdapAuthenticationService from twelve
 * descriptor values: host, port, timeout, failover servers, SSL flag, user DN, search user DN,
 * password, base DN, filter, account template and hasher. The service is started, authenticates
 * the request's service name, group name and alias, and is disposed. attach and detach add and
 * remove this manager as a listener for those requests on the context. The static serviceName,
 * decoded at class initialization, is given to the superclass.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class LdapAuthenticator extends DomainServiceManager
                               implements SearchRequestListener {

    /**
     * Its only assignment is in the static block, which completes before the first constructor
     * call reads it.
     */
    private static final String serviceName;

    public LdapAuthenticator(String name, SubsystemContext subsystemContext) {
        super(serviceName, name, subsystemContext);
    }

    /**
     * Each call builds its own service and disposes it before returning. false means the
     * descriptor is not handled here. true means authenticate succeeded; any failure is thrown
     * rather than returned.
     */
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // supports dereferences the descriptor, so a null one throws NullPointerException before
        // the try block and escapes unwrapped.
        if (!supports(descriptor)) {
            return false;
        }

        LdapAuthenticationService service = null;
        try {
            // The cast always succeeds because createService only constructs
            // LdapAuthenticationService.
            service = (LdapAuthenticationService) createService(descriptor, new CommonEventContext(""));

            service.start(new CommonEventContext(""));
            service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(),
                                                 request.getAlias(), ""));

            return true;
        } catch (InvalidCredentialsException e) {
            throw new RequestFailedException(request, e);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        } finally {
            // If createService threw, nothing exists to dispose. A service that started but failed
            // to authenticate is still disposed.
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares the exact runtime class, so even a subclass of the descriptor type is not
        // supported.
        return LDAPAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext eventContext) throws Exception {
        LDAPAuthenticationServiceDescriptor authenticationDescriptor = (LDAPAuthenticationServiceDescriptor) descriptor;

        // All twelve values are passed positionally, so reordering descriptor getters here would
        // silently shift constructor arguments of the same type.
        return new LdapAuthenticationService(authenticationDescriptor.getHost(),
                                             authenticationDescriptor.getPort(),
                                             authenticationDescriptor.getConnectionTimeoutMillis(),
                                             authenticationDescriptor.getFailoverServers(),
                                             authenticationDescriptor.getUseSsl(),
                                             authenticationDescriptor.getUserDN(),
                                             authenticationDescriptor.getSearchUserDN(),
                                             authenticationDescriptor.getPassword(),
                                             authenticationDescriptor.getBaseDN(),
                                             authenticationDescriptor.getFilter(),
                                             authenticationDescriptor.getAccountTemplate(),
                                             authenticationDescriptor.getHasher());
    }

    @Override
    protected void attach() {
        // The superclass attaches before this listener registers, and detach unregisters before
        // the superclass detaches.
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
        // The extra XOR with 98 happens only for a one-char string.
        if (chars.length == 1) chars[0] ^= 98;
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            // The key cycles through five values by index mod 5. For example, index 9 gives 9 % 5
            // = 4, so the key is 98.
            chars[i] = (char)(chars[i] ^
                (i % 5 == 0 ? 65 :
                (i % 5 == 1 ? 60 :
                (i % 5 == 2 ? 86 :
                (i % 5 == 3 ? 121 :
                98)))));
        }

        return new String(chars).intern();
    }

    static {
        serviceName = decode(toChars(""));
    }
}
