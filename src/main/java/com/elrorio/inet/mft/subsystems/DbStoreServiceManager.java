/*
 * Manages domain services backed by a pooled database, accepting only descriptors whose class is
 * exactly DBStoreServiceDescriptor. Each accepted descriptor becomes an AccountGroupDataService
 * over a new PooledDatabase. As a ServiceStartRequest handler it checks a descriptor by building a
 * throwaway service, starting and pinging it, and then disposing it. It registers as that handler
 * only while attached, after the superclass attach and before the superclass detach. When a
 * descriptor is posted, another registered descriptor with the same URL makes the post fail.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ServiceStartRequest;
import com.elrorio.inet.mft.ServiceStartRequestHandler;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Pair;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class DbStoreServiceManager extends DomainServiceManager implements ServiceStartRequestHandler {

    public static boolean stopEarly;

    public DbStoreServiceManager(String owner, SubsystemContext subsystemContext) {
        super(strings[0], owner, subsystemContext);
    }

    @Override
    public boolean handle(ServiceStartRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getServiceDescriptor();

        if (!supports(descriptor)) {
            return false;
        }

        AccountGroupDataService service = null;
        try {
            service = (AccountGroupDataService) createService(descriptor, new CommonEventContext(""));
            service.start(new CommonEventContext(""));
            service.ping();
            return true;
        } catch (Exception e) {
            // A failure while creating, starting or pinging the probe is wrapped in a
            // RequestException tied to this request.
            throw new Request.RequestException(request, e);
        } finally {
            // The probe is disposed whether the check passed or failed. It is still null only when
            // createService threw.
            if (service != null) {
                service.dispose();
            }
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality is used, so a subclass of DBStoreServiceDescriptor is not
        // supported.
        return DBStoreServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) serviceDescriptor;
        // URL, credentials, pool size and idle connection lifetime all come from the descriptor.
        PooledDatabase db = new PooledDatabase(descriptor.getUrl(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPoolSize(), descriptor.getIdleConnectionTTL());
        return new AccountGroupDataService(db);
    }

    @Override
    protected void attach() {
        // The superclass attaches first, and only then is this object registered for start
        // requests. detach undoes the two steps in reverse order.
        super.attach();
        context.attach(this, ServiceStartRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ServiceStartRequest.class);
        super.detach();
    }

    @Override
    protected void postDescriptor(EventContext context, ServiceDescriptor serviceDescriptor) throws Exception {
        boolean doStop = stopEarly;
        // The superclass runs first, so the new descriptor is already among the stored services
        // when the loop runs. The loop skips that same object by reference.
        super.postDescriptor(context, serviceDescriptor);
        DBStoreServiceDescriptor newDescriptor = (DBStoreServiceDescriptor) serviceDescriptor;
        for (Pair<ServiceDescriptor, Service<EventContext>> pair : services.values()) {
            // The cast assumes that every stored descriptor is a DBStoreServiceDescriptor.
            DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) pair.getFirst();
            if (descriptor == serviceDescriptor) {
                continue;
            }
            // URLs are compared with case-sensitive equals. The error message is formatted with
            // the URL that clashes.
            if (descriptor.getUrl().equals(newDescriptor.getUrl())) {
                throw new Exception(String.format(strings[1], descriptor.getUrl()));
            }
            if (doStop) {
                break;
            }
        }
    }

    /**
     * The array is built once during class initialization. Index 0 is passed to the superclass
     * constructor, and index 1 is the format used for the duplicate-URL error.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * The array is changed in place. A one-character input is first XORed with 0x0f, and decode
     * then XORs it again with its position-0 key.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(final char[] chars) {
        // The key cycles through five values by index modulo 5. Interning the result makes equal
        // strings share one instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 0x63;
                    break;
                case 1:
                    k = 0x61;
                    break;
                case 2:
                    k = 0x43;
                    break;
                case 3:
                    k = 0x49;
                    break;
                default:
                    k = 0x0f;
                    break;
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
