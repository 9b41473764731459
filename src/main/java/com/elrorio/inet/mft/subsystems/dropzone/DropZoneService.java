/*
 * Holds one domain's drop-zone descriptors in a synchronized map keyed by a token built from the
 * domain name and the zone name, and answers lookups, updates and deletions against it. Update and
 * delete change the map first and then post an event through the service context. While started,
 * it is attached to the context as the handler of DropZoneRequest3 and DropZoneDescriptorsRequest,
 * and it is detached on stop. The logger name and the log texts come from a string table built in
 * the static initializer.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.DropZoneDescriptorsRequestHandler;
import com.elrorio.inet.mft.DropZoneRequest3;
import com.elrorio.inet.mft.DropZoneRequestHandler2;
import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DropZoneService extends AbstractService<EventContext> implements DropZoneRequestHandler2, DropZoneDescriptorsRequestHandler {

    /**
     * Keys are tokens from DropZoneRequestState.createToken. Single calls on the wrapped map are
     * synchronized, but iterating it needs the map's lock.
     */
    private final Map<String, DropZoneDescriptor> descriptors;
    private final Logger logger;

    /**
     * Keys are built here from the name argument, while later calls build them from
     * context.getName() through toKey. DropZoneSubsystem passes the context name, so the two
     * agree.
     */
    public DropZoneService(String name, DropZoneDescriptor... descriptors) {
        this.descriptors = indexDescriptors(name, descriptors);
        logger = Logger.getLogger(strings[4]);
        logCreated();
    }

    /**
     * Looks the argument up as given, so the caller passes the composed key rather than a bare
     * zone name. An unknown key returns null; otherwise each call builds a new DefaultDropZone
     * from the descriptor.
     */
    public DefaultDropZone getDropZone(String name) {
        DropZoneDescriptor d = descriptors.get(name);
        return d == null ? null : new DefaultDropZone(
                context, d.getAccountName(),
                d.getVirtualZoneDirectory(),
                d.isCreateDirectoryIfNotExists(),
                d.isOverwriteFileIfExists(),
                d.getUrlBrandingName()
        );
    }

    /**
     * put replaces any descriptor with the same zone name, so this method serves both adding and
     * editing. The event is posted after the map changes, so listeners see the new state.
     */
    public void updateDescriptor(DropZoneDescriptor descriptor) {
        String key = toKey(descriptor.getZoneName());
        descriptors.put(key, descriptor);
        context.post(new DropZoneUpdatedEvent(descriptor));
    }

    /**
     * Removing an unknown name changes nothing, but the deleted event is still posted.
     */
    public void deleteDescriptor(String name) {
        String key = toKey(name);
        descriptors.remove(key);
        context.post(new DropZoneDeletedEvent(name));
    }

    /**
     * Builds the key first because getDropZone expects a composed key. An unknown name returns
     * without doing anything, and exceptions from purge propagate to the caller.
     */
    public void purgeDropZone(String name) throws Exception {
        DropZone zone = getDropZone(toKey(name));
        if (zone == null) {
            return;
        }
        zone.purge();
    }

    public DropZoneDescriptor[] getDescriptors() {
        // Holding the map's lock while the values are copied keeps a concurrent put or remove from
        // interrupting the iteration, as a synchronized map requires.
        synchronized (descriptors) {
            return Algorithms.toArray(descriptors.values(), DropZoneDescriptor.class);
        }
    }

    @Override
    public void handle(DropZoneDescriptorsRequest descriptorsRequest, EventContext eventContext) throws Request.RequestException {
        // Hands out a read-only live view of the values rather than a copy, so later changes to
        // the map show through it.
        descriptorsRequest.setDescriptors(Collections.unmodifiableCollection(descriptors.values()));
    }

    @Override
    public void handle(DropZoneRequest3 request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        DropZoneDescriptor descriptor = descriptors.get(toKey(name));
        // An unknown zone name becomes a RequestException whose message is formatted from the
        // string table with that name.
        if (descriptor == null) {
            throw new Request.RequestException(request, String.format(strings[1], name));
        }

        request.setDropZone(descriptor);
    }

    @Override
    public String toString() {
        // Prints a prefix from the table, then the map's own toString, then a closing brace.
        return strings[3] + descriptors + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Logging comes before attaching, so requests reach the handlers only after the start
        // message.
        logStarted();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaches before logging, the reverse of the start order.
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Each descriptor is stored under the token of the given domain name and its zone name, so a
     * later descriptor with the same zone name replaces an earlier one. An empty array gives an
     * empty map.
     */
    private Map<String, DropZoneDescriptor> indexDescriptors(String name, DropZoneDescriptor[] data) {
        Map<String, DropZoneDescriptor> descriptors = CollectionTools.newMap();
        DropZoneDescriptor[] array = data;
        int length = data.length;

        for (int i = 0; i < length; ++i) {
            DropZoneDescriptor descriptor = array[i];
            descriptors.put(buildKey(name, descriptor.getZoneName()), descriptor);
        }

        return Collections.synchronizedMap(descriptors);
    }

    /**
     * Runtime keys use the context's name as the domain part.
     */
    private String toKey(String name) {
        return buildKey(context.getName(), name);
    }

    private String buildKey(String domainName, String dropZone) {
        return DropZoneRequestState.createToken(domainName, dropZone);
    }

    private void attachListeners() {
        context.attach(this, DropZoneRequest3.class);
        context.attach(this, DropZoneDescriptorsRequest.class);
    }

    private void detachListeners() {
        context.detach(this, DropZoneRequest3.class);
        context.detach(this, DropZoneDescriptorsRequest.class);
    }

    private void logCreated() {
        // The level checks skip building messages when INFO or CONFIG logging is off.
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[2]);
        }
    }

    private void logStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[6], this.context.getName()));
        }

        // At CONFIG level the full descriptor map is logged through toString.
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }

    }

    private void logStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[0], this.context.getName()));
        }

    }

    private void logDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[5]);
        }

    }

    /**
     * Filled once in the static initializer and used as the logger name, log messages and format
     * patterns.
     */
    private static final String strings[];

    static {
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    /**
     * Only a one-character string gets an extra XOR with a fixed value; strings of any other
     * length pass through unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x21;
        }
        return data;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, where index 4 of each
     * group keeps the initial k, and returns the interned result.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            char k = 33;

            switch (i % 5) {
                case 0:
                    k = 30;
                    break;
                case 1:
                    k = 107;
                    break;
                case 2:
                    k = 28;
                    break;
                case 3:
                    k = 23;
                    break;
            }

            data[i] = (char) (c ^ k);
        }

        return new String(data).intern();
    }

}
