/*
 * Checks credentials for custom-authentication service descriptors that arrive as
 * ServiceDescriptorRequest3 events. attach registers this manager for those requests, and detach
 * removes it. For each matching request, handle builds a DelegatingAuthenticationService from the
 * descriptor's authentication setting and account template. It starts the service, authenticates
 * with credentials assembled from the request, and disposes the service afterwards. Each request
 * gets its own service instance.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class CustomAuthenticationSubsystem extends DomainServiceManager implements SearchRequestListener {

    public static int instanceCount = 0;
    private static final String typeName = decode(toChars(""));

    public CustomAuthenticationSubsystem(String subsystemname, SubsystemContext context) {
        super(typeName, subsystemname, context);
    }

    /**
     * Returns false untouched for other descriptor classes, and true only when authenticate
     * returns normally. Rejected credentials surface as RequestFailedException. Every other
     * exception is wrapped in Request.RequestException with the request attached.
     */
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        boolean handled = false;
        ServiceDescriptor descriptor = request.getDescriptor();
        if (supports(descriptor)) {
            DelegatingAuthenticationService service = null;
            try {
                service = (DelegatingAuthenticationService) createService(descriptor, new CommonEventContext(""));
                service.start(new CommonEventContext(""));
                service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(), request.getAlias(), ""));
                handled = true;
            } catch (InvalidCredentialsException ice) {
                throw new RequestFailedException(request, ice);
            } catch (Exception e) {
                throw new Request.RequestException(request, e);
            } finally {
                // Null only when createService or the cast failed before assignment. Otherwise the
                // service is disposed whether authentication succeeded or threw.
                if (service != null) {
                    service.dispose();
                }
            }
        }
        return handled;
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses an exact class match, so subclasses of CustomAuthenticationServiceDescriptor are
        // rejected. A null descriptor throws NullPointerException.
        return CustomAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast is valid only because handle calls this after supports has matched this exact
        // class. A call with any other descriptor throws ClassCastException.
        CustomAuthenticationServiceDescriptor casd = (CustomAuthenticationServiceDescriptor) descriptor;
        return new DelegatingAuthenticationService(casd.getAuthentication(), casd.getAccountTemplate());
    }

    @Override
    protected void attach() {
        super.attach();
        // Registered after the superclass attach. detach removes the registration before the
        // superclass detach, which mirrors this order.
        context.attach(this, ServiceDescriptorRequest3.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ServiceDescriptorRequest3.class);
        super.detach();
    }

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        // Pre-XORs a lone character with 0x36. Strings of any other length, including empty ones,
        // are left as they are.
        if (c.length == 1)
            c[0] ^= 0x36;
        return c;
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decode(char[] c) {
        int i;
        // i is reset to the length for the loop test, then replaced by the key chosen from j mod
        // 5. For example, j = 6 gives 6 mod 5 = 1 and uses the case 1 value. The decoded text is
        // interned before being returned.
        for (int j = 0; (i = c.length) > j; j++) {
            char ch = c[j];
            switch (j % 5) {
                case 0:
                    i = 98;
                    break;

                case 1:
                    i = 49;
                    break;

                case 2:
                    i = 42;
                    break;

                case 3:
                    i = 73;
                    break;

                default:
                    i = 54;
                    break;
            }
            c[j] = (char) (ch ^ i);
        }
        return (new String(c)).intern();
    }

}
