/*
 * Serves ServiceDescriptorRequest3 events whose descriptor is exactly a
 * DBAuthenticationServiceDescriptor. It builds a DatabaseAuthenticationService2 from the
 * descriptor's URL, username, password, SQL, statement type, account template and hasher. It then
 * starts the service, authenticates the request's service name, group name and alias with it, and
 * disposes it. attach and detach hook this manager into the context's request dispatch and unhook
 * it again. The static serviceName is decoded at class load and handed to the superclass.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class DbAuthenticator extends DomainServiceManager
                             implements SearchRequestListener {
    /**
     * Assigned only in the static block, so it already holds its value when the constructor passes
     * it to super.
     */
    private static final String serviceName;

    public DbAuthenticator(String name, SubsystemContext subsystemContext) {
        super(serviceName, name, subsystemContext);
    }

    /**
     * No service is built for an unsupported descriptor, and false is returned at once. Otherwise
     * true means authenticate finished without throwing, and any failure leaves as an exception.
     */
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // supports calls getClass on the descriptor, so a null descriptor throws
        // NullPointerException before the try and is not wrapped.
        if (!supports(descriptor)) {
            return false;
        }

        DatabaseAuthenticationService2 service = null;
        try {
            // The cast always holds because createService below only returns
            // DatabaseAuthenticationService2.
            service = (DatabaseAuthenticationService2) createService(descriptor, new CommonEventContext(""));

            service.start(new CommonEventContext(""));
            service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(),
                                                 request.getAlias(), ""));

            return true;
        } catch (InvalidCredentialsException e) {
            throw new RequestFailedException(request, e);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        } finally {
            // The service stays null if createService threw. Otherwise it is disposed whether
            // authentication succeeded or not.
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality rather than instanceof, so descriptor subclasses are not
        // supported.
        return DBAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext eventContext) throws Exception {
        DBAuthenticationServiceDescriptor authenticationDescriptor = (DBAuthenticationServiceDescriptor) descriptor;

        // The seven descriptor values are passed positionally, so their order must match the
        // constructor's parameter order.
        return new DatabaseAuthenticationService2(authenticationDescriptor.getUrl(),
                                                 authenticationDescriptor.getUsername(),
                                                 authenticationDescriptor.getPassword(),
                                                 authenticationDescriptor.getSql(),
                                                 authenticationDescriptor.getStatementType(),
                                                 authenticationDescriptor.getAccountTemplate(),
                                                 authenticationDescriptor.getHasher());
    }

    @Override
    protected void attach() {
        // The superclass attaches first, then this listener registers. detach undoes the two steps
        // in reverse order.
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
        // This XOR with 114 applies only when the string is a single char.
        if (chars.length == 1) chars[0] ^= 114;
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed in place with a key chosen by index mod 5. For example, index 6
            // gives 6 % 5 = 1, so the key is 37.
            chars[i] = (char)(chars[i] ^
                (i % 5 == 0 ? 6 :
                (i % 5 == 1 ? 37 :
                (i % 5 == 2 ? 80 :
                (i % 5 == 3 ? 17 :
                114)))));
        }

        return new String(chars).intern();
    }

    static {
        serviceName = decode(toChars(""));
    }
}
