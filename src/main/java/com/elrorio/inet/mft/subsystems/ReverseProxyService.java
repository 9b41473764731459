/*
 * Holds a set of resource descriptors indexed by name and a shared QuotedResourcePool, and answers
 * three request types posted on the service's event context: look up a descriptor by name, hand
 * out the pool, and list all descriptors. actualStart starts the pool with an importer backed by
 * the resource factory before attaching the request listeners, and actualStop detaches them before
 * stopping the pool. addResource and removeResource change the map at runtime and fire update or
 * delete events that carry the descriptor's host and port. The request handlers and the add,
 * remove and list methods are all synchronized on the service.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DirectoryRequestHandler;
import com.elrorio.inet.mft.ResourceDescriptorsRequest;
import com.elrorio.inet.mft.ResourceDescriptorsRequestHandler;
import com.elrorio.inet.mft.ResourcePoolRequest;
import com.elrorio.inet.mft.ResourcePoolRequestHandler;
import com.elrorio.inet.mft.ResourceRequest;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReverseProxyService extends AbstractService<EventContext> implements DirectoryRequestHandler, ResourcePoolRequestHandler, ResourceDescriptorsRequestHandler {

    /**
     * Both values go to the pool's Importer in actualStart. The timeout is in milliseconds, so
     * 60000 is one minute.
     */
    private static final int BATCH_SIZE = 10;
    private static final int IMPORT_TIMEOUT_MILLIS = 60000;

    /**
     * Keys are descriptor names, so putting a descriptor under an existing name replaces the
     * earlier one.
     */
    private final Map<String, ResourceDescriptor> descriptors;
    private final ResourceFactory resourceFactory;
    private final QuotedResourcePool pool;
    private final Logger logger;

    public ReverseProxyService(ResourceDescriptor[] descriptors, ResourceFactory resourceFactory) throws Exception {
        this.descriptors = indexByName(descriptors);
        Assert.notNull(resourceFactory);
        this.resourceFactory = resourceFactory;
        this.pool = new QuotedResourcePool();
        this.logger = Logger.getLogger(strings[2]);
        logInitialized();
    }

    /**
     * An unknown name is rejected with a RequestException whose message includes that name, rather
     * than leaving the request without a descriptor.
     */
    public synchronized void handle(ResourceRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        ResourceDescriptor descriptor = descriptors.get(name);

        if (null == descriptor) {
            throw new Request.RequestException(request, String.format(strings[3], name));
        }

        request.setResourceDescriptor(descriptor);
    }

    public synchronized void handle(ResourcePoolRequest request, EventContext context) throws Request.RequestException {
        request.setPool(pool);
    }

    public synchronized void handle(ResourceDescriptorsRequest request, EventContext context) throws Request.RequestException {
        Collection<ResourceDescriptor> descriptors = this.descriptors.values();
        // The array is a snapshot taken under the service lock, so callers cannot change the map
        // through it.
        request.setResources(descriptors.toArray(new ResourceDescriptor[descriptors.size()]));
    }

    /**
     * Adding under a name that is already present replaces that descriptor and still fires an
     * updated event.
     */
    public synchronized void addResource(ResourceDescriptor descriptor) {
        descriptors.put(descriptor.getName(), descriptor);
        fireUpdatedEvent(descriptor);
    }

    /**
     * Removing a name that is not present changes nothing and fires no event.
     */
    public synchronized void removeResource(String resourcename) {
        ResourceDescriptor descriptor = descriptors.remove(resourcename);

        if (null != descriptor) {
            fireDeletedEvent(descriptor);
        }
    }

    public synchronized ResourceDescriptor[] getResources() {
        return Algorithms.toArray(this.descriptors.values(), ResourceDescriptor.class);
    }

    @Override
    public String toString() {
        // Also written to the log at CONFIG level when the service starts.
        return strings[4] + descriptors + strings[5] + pool + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The pool starts before the listeners attach, so no request is answered before the pool
        // is running.
        pool.start(new QuotedResourcePool.Importer(resourceFactory, BATCH_SIZE, IMPORT_TIMEOUT_MILLIS));
        logStarted();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Listeners are detached first, so no new request hands out the pool once it has been
        // stopped.
        detachListeners();
        pool.stop();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }


    /**
     * this object is registered with the service's event context as the handler for all three
     * request types; detachListeners undoes the same three registrations.
     */
    protected void attachListeners() {
        context.attach(this, ResourceRequest.class);
        context.attach(this, ResourcePoolRequest.class);
        context.attach(this, ResourceDescriptorsRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, ResourceRequest.class);
        context.detach(this, ResourcePoolRequest.class);
        context.detach(this, ResourceDescriptorsRequest.class);
    }

    private Map<String, ResourceDescriptor> indexByName(ResourceDescriptor[] descriptors) {
        boolean debugEnabled = FileTransferResource.debugEnabled;
        // The map is created through CollectionTools and filled with descriptors keyed by getName.
        Map<String, ResourceDescriptor> result = CollectionTools.newMap();
        for (ResourceDescriptor descriptor : descriptors) {
            result.put(descriptor.getName(), descriptor);
            if (debugEnabled) {
                break;
            }
        }
        return result;
    }

    private void fireUpdatedEvent(ResourceDescriptor descriptor) {
        // HostPortExtractor parses the host and port out of the descriptor so that event listeners
        // receive them alongside it. Deletion uses the same extraction.
        HostPortExtractor extractor = new HostPortExtractor(null).parse(descriptor);
        new ReverseProxyUpdatedEvent(context, descriptor, extractor.host, extractor.port).fire();
    }

    private void fireDeletedEvent(ResourceDescriptor descriptor) {
        HostPortExtractor extractor = new HostPortExtractor(null).parse(descriptor);
        new ReverseProxyDeletedEvent(context, descriptor, extractor.host, extractor.port).fire();
    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, ReverseProxyService.strings[1]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // The context's name is formatted into the start message, and the full toString dump
            // follows only when CONFIG is enabled.
            logger.log(Level.INFO, String.format(ReverseProxyService.strings[0], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(ReverseProxyService.strings[6], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, ReverseProxyService.strings[7]);
        }
    }

    /**
     * All text constants this class uses, built once when the class loads.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Only a one-character input is altered, XORed with 94; any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 94);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 75, 32, 23, 38 and 94.
     * For example, index 6 uses 32. The result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^
                    (i % 5 == 0 ? 75 :
                            (i % 5 == 1 ? 32 :
                                    (i % 5 == 2 ? 23 : (i % 5 == 3 ? 38 : 94)))));
        }
        return new String(result).intern();
    }
}
