/*
 * Manages one AccountTemplateService per domain through the DomainServiceManager base, and handles
 * the two requests that change a domain's templates: AccountTemplateRequest2 adds a template,
 * NamedValueRequest removes one by name. After each change the handler builds a new
 * AccountTemplateServiceDescriptor from the service's current templates, then updates and saves
 * it, so the stored descriptor follows the in-memory map. createService later turns such a
 * descriptor back into a service. Any exception along the way reaches the sender wrapped in a
 * RequestException.
 */
package com.elrorio.inet.mft.subsystems.accounts;

import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.AccountTemplateRequestHandler2;
import com.elrorio.inet.mft.NamedValueRequest;
import com.elrorio.inet.mft.TransferHandler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class AccountTemplateServiceFactory extends DomainServiceManager implements AccountTemplateRequestHandler2, TransferHandler {

    public static boolean dispatching;

    /**
     * Manager name handed to the base constructor.
     */
    private static final String NAME = decode(unmask(""));

    public AccountTemplateServiceFactory(String domain, SubsystemContext context) {
        super(NAME, domain, context);
    }

    /**
     * The request's name is used as the domain, and its template is added to that domain's
     * service. The cast expects getService to return a service made by createService.
     * updateDescriptor runs before saveDescriptor, so the in-memory descriptor changes even if
     * saving then throws.
     */
    @SuppressWarnings({"unchecked"})
    public synchronized void handle(AccountTemplateRequest2 request, EventContext eventContext) throws Request.RequestException {
        final boolean dispatching = AccountTemplateServiceFactory.dispatching;
        try {
            String domain = request.getName();
            AccountTemplateService service = (AccountTemplateService)getService(domain);
            service.addTemplate(request.getAccountTemplate());
            AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor(service.getTemplates());
            updateDescriptor(domain, descriptor);
            saveDescriptor(domain, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.flipped) {
            AccountTemplateServiceFactory.dispatching = !dispatching;
        }
    }

    /**
     * The request's name is the domain, and its value is the template name to remove. An unknown
     * template name still rebuilds and saves the descriptor, with the list unchanged.
     */
    @SuppressWarnings({"unchecked"})
    public synchronized void process(NamedValueRequest request, EventContext eventContext) throws Request.RequestException {
        final boolean dispatching = AccountTemplateServiceFactory.dispatching;
        try {
            String domain = request.getName();
            AccountTemplateService service = (AccountTemplateService)getService(domain);
            service.removeTemplate(request.getValue());
            AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor(service.getTemplates());
            updateDescriptor(domain, descriptor);
            saveDescriptor(domain, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (dispatching) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

    }

    /**
     * Compares exact classes, so a subclass of AccountTemplateServiceDescriptor is not accepted.
     */
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return AccountTemplateServiceDescriptor.class == serviceDescriptor.getClass();
    }

    /**
     * Returns a descriptor built with the no-argument constructor as the base's default.
     */
    protected ServiceDescriptor getDefaultDescriptor() {
        return new AccountTemplateServiceDescriptor();
    }

    /**
     * The cast relies on supports having accepted the descriptor; the service is seeded with the
     * descriptor's template array, and the event context argument is not used here.
     */
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext eventContext) throws Exception {
        AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor)serviceDescriptor;
        return new AccountTemplateService(descriptor.getTemplates());
    }

    /**
     * The base registers first and this factory's two request types are added after it; detach
     * reverses the order, so the base is detached last.
     */
    protected void attach() {
        super.attach();
        context.attach(this, AccountTemplateRequest2.class);
        context.attach(this, NamedValueRequest.class);
    }

    protected void detach() {
        context.detach(this, AccountTemplateRequest2.class);
        context.detach(this, NamedValueRequest.class);
        super.detach();
    }

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static char[] unmask(String value) {
        // A one-character input gets an extra XOR before decode; longer input passes through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x45;
        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each character with a key that repeats every five
     * positions, then returns the interned String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
