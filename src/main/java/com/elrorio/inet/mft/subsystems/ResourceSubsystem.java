/*
 * Manages reverse proxy services described by resource service descriptors and answers three
 * request types through the event context. Adding or removing a resource changes the named
 * service, rebuilds its descriptor from the service's resource list, then updates and saves that
 * descriptor, so the stored descriptor follows the live service. A resource descriptor request
 * only checks that a resource can be created and closed. attach registers for the three request
 * classes after the base attach, and detach removes them before the base detach.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.NameValueRequest3;
import com.elrorio.inet.mft.NameValueRequestHandler3;
import com.elrorio.inet.mft.ResourceDescriptorRequest;
import com.elrorio.inet.mft.ResourceDescriptorRequestHandler;
import com.elrorio.inet.mft.ResourceRequest2;
import com.elrorio.inet.mft.ResourceRequestHandler2;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.service.Service;

public class ResourceSubsystem extends DomainServiceManager implements ResourceRequestHandler2, NameValueRequestHandler3, ResourceDescriptorRequestHandler {

    
    /**
     * Creates resources from descriptors, both for services built in createService and for the
     * check in process.
     */
    private final ResourceFactory resourceFactory;

    public ResourceSubsystem(String name, SubsystemContext context, ResourceFactory resourceFactory) {
        super(serviceName, name, context);
        Assert.notNull(resourceFactory);
        this.resourceFactory = resourceFactory;
    }

    /**
     * Synchronized with the removal handler, so the add, rebuild, update and save steps of one
     * request never interleave with another's. Any failure is wrapped in a RequestException for
     * the request, including a ClassCastException when the named service is of another type.
     */
    public synchronized void handle(ResourceRequest2 request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            ReverseProxyService service = (ReverseProxyService) getService(name);
            service.addResource(request.getDescriptor());
            // The descriptor is rebuilt from the full current resource list rather than patched,
            // then passed to updateDescriptor and saveDescriptor in that order.
            ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor(service.getResources());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    public synchronized void handle(NameValueRequest3 request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            ReverseProxyService service = (ReverseProxyService) getService(name);
            // The request's value names the resource to remove.
            service.removeResource(request.getValue());
            ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor(service.getResources());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    /**
     * Not synchronized and touches no service state: it builds a resource from the given
     * descriptor and closes it at once, so a bad descriptor shows up as a RequestException. The
     * created object must be a FileTransferResource, or the cast fails and is reported the same
     * way.
     */
    public void process(ResourceDescriptorRequest request, EventContext context) throws Request.RequestException {
        try {
            FileTransferResource resource = (FileTransferResource) resourceFactory.create(request.getResourceDescriptor());
            resource.close();
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // An exact class match, so subclasses of ResourceServiceDescriptor are not accepted.
        return ResourceServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new ResourceServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // Each service gets the descriptor's resource descriptors and the shared resource factory.
        ResourceServiceDescriptor d = (ResourceServiceDescriptor) descriptor;
        return new ReverseProxyService(d.getDescriptors(), resourceFactory);
    }

    @Override
    protected void attach() {
        super.attach();
        // These registrations follow the base attach, and detach undoes them in reverse order
        // before calling the base detach.
        context.attach(this, ResourceRequest2.class);
        context.attach(this, NameValueRequest3.class);
        context.attach(this, ResourceDescriptorRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ResourceRequest2.class);
        context.detach(this, NameValueRequest3.class);
        context.detach(this, ResourceDescriptorRequest.class);
        super.detach();
    }

    /**
     * Service name passed to the base class, built at class load by the XOR helpers.
     */
    private static final String serviceName = decodeXorChars(toXorChars(""));

    /**
     * Flips the character only for one-character input.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
