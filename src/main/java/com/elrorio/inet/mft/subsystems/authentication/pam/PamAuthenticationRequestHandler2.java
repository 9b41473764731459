/*
 * Handles ServiceDescriptorRequest3 requests for PAM authentication descriptors by building a
 * short-lived PamAuthenticationService, running one authentication, and disposing of the service.
 * createService turns the descriptor's account template and debug flag into that service, and
 * supports accepts only the exact descriptor class. attach registers for these requests after the
 * base attach, and detach unregisters before the base detach, so the registration nests inside the
 * base lifecycle.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class PamAuthenticationRequestHandler2 extends DomainServiceManager implements SearchRequestListener {

    /**
     * Service name handed to the DomainServiceManager constructor, decoded once at class load.
     */
    private static final String serviceName = decode(toChars(""));

    public PamAuthenticationRequestHandler2(String name, SubsystemContext context) {
        super(serviceName, name, context);
    }

    @Override
    public boolean handle(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supports(descriptor)) {
            return false;
        }

        // Declared outside the try so finally can dispose of it; it stays null if createService
        // throws, which the null check covers.
        PamAuthenticationService service = null;
        try {
            service = (PamAuthenticationService) createService(descriptor, new CommonEventContext(""));
            service.start(new CommonEventContext(""));
            // Credentials are built from the request's service name, group name and alias.
            service.authenticate(new Credentials(request.getServiceName(), request.getGroupName(), request.getAlias(), ""));
            return true;
        } catch (InvalidCredentialsException e) {
            throw new RequestFailedException(request, e);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        } finally {
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so subclasses of PamAuthenticationServiceDescriptor are not
        // supported, unlike the instanceof test a caller might expect.
        return PamAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // No default descriptor is offered for this service type.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        PamAuthenticationServiceDescriptor pamDescriptor = (PamAuthenticationServiceDescriptor) descriptor;
        return new PamAuthenticationService(pamDescriptor.getAccountTemplate(), pamDescriptor.isDebugEnabled());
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

    /**
     * A one-character input gets an extra XOR with a fixed key before decode; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            char c = chars[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 36;
                    break;
                case 1:
                    x = 61;
                    break;
                case 2:
                    x = 115;
                    break;
                case 3:
                    x = 117;
                    break;
                default:
                    x = 3;
            }
            chars[i] = (char) (c ^ x);
        }
        return new String(chars).intern();
    }
}
