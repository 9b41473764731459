/*
 * Manages one DropZoneService per domain through DomainServiceManager and routes drop-zone
 * requests from the event context to them. Updates and deletions go to the named domain's service,
 * after which the service's full descriptor set is wrapped in a new DropZoneServiceDescriptor and
 * passed to updateDescriptor and saveDescriptor. Purge requests go straight to the service, and
 * lookups search each domain's service for the first one that knows the name. Every handler wraps
 * any failure in a RequestException for its request.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneRequest;
import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.DropZoneRequestHandler;
import com.elrorio.inet.mft.KeyValueRequest;
import com.elrorio.inet.mft.DropZoneLookupRequestHandler;
import com.elrorio.inet.mft.NameValueRequest2;
import com.elrorio.inet.mft.NameValueRequestHandler;
import com.elrorio.inet.mft.SessionRequestHandler2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.Map;

public class DropZoneSubsystem extends DomainServiceManager implements DropZoneRequestHandler, NameValueRequestHandler, SessionRequestHandler2, DropZoneLookupRequestHandler {

    public DropZoneSubsystem(String subsystemName, SubsystemContext context) {
        // The manager name passed to the superclass comes from the string table.
        super(strings[1], subsystemName, context);
    }

    /**
     * The service descriptor is rebuilt from every zone the service now holds, not just the
     * changed one, so the saved result is the service's whole current set.
     */
    public void process(DropZoneRequest request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            DropZoneService service = (DropZoneService) getService(name);
            service.updateDescriptor(request.getDescriptor());
            DropZoneServiceDescriptor descriptor = new DropZoneServiceDescriptor(service.getDescriptors());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Here the request name selects the domain and the request value is the zone to delete; the
     * same rebuild-and-save steps as in process follow.
     */
    public void handle(NameValueRequest2 request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            DropZoneService service = (DropZoneService) getService(name);
            service.deleteDescriptor(request.getValue());
            DropZoneServiceDescriptor descriptor = new DropZoneServiceDescriptor(service.getDescriptors());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The value names the zone to purge; purgeDropZone does nothing for an unknown name.
     */
    public void handle(KeyValueRequest request, EventContext context) throws Request.RequestException {
        try {
            DropZoneService service = (DropZoneService) getService(request.getName());
            service.purgeDropZone(request.getValue());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * findDropZone throws when no domain has the zone, and that failure is wrapped like any other.
     * The target receives the domain name, then the zone's name, the zone itself and its label.
     */
    public void handleLookupRequest(DropZoneRequest2 request, EventContext context) throws Request.RequestException {
        try {
            Pair<String, DefaultDropZone> pair = findDropZone(request.getTitle());
            request.setTarget(pair.first, pair.second.getName(), pair.second, pair.second.getLabel());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor service) {
        // Compares exact classes, so a subclass of DropZoneServiceDescriptor is not accepted.
        return service.getClass() == DropZoneServiceDescriptor.class;
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new DropZoneServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor service, EventContext context) throws Exception {
        DropZoneServiceDescriptor descriptor = (DropZoneServiceDescriptor) service;
        // The context name is passed as the domain, so the service's initial keys match the ones
        // it later builds from the same context.
        return new DropZoneService(context.getName(), descriptor.getDescriptors());
    }

    @Override
    protected void attach() {
        // Superclass attach runs first; detach reverses the order so that the superclass part is
        // removed last.
        super.attach();
        context.attach(this, DropZoneRequest.class);
        context.attach(this, NameValueRequest2.class);
        context.attach(this, KeyValueRequest.class);
        context.attach(this, DropZoneRequest2.class);
    }

    @Override
    protected void detach() {
        context.detach(this, DropZoneRequest.class);
        context.detach(this, NameValueRequest2.class);
        context.detach(this, KeyValueRequest.class);
        context.detach(this, DropZoneRequest2.class);
        super.detach();
    }

    /**
     * Each service is stored as a pair whose second element is the DropZoneService, and the first
     * service that returns a zone wins, in the map's iteration order. The name is passed unchanged
     * to getDropZone, which compares it directly against the composed keys.
     */
    private Pair<String, DefaultDropZone> findDropZone(String name) throws Exception {
        for (Map.Entry entry : services.entrySet()) {
            DefaultDropZone dropZone = ((DropZoneService) ((Pair) entry.getValue()).second).getDropZone(name);
            if (dropZone != null) {
                return Pair.pair((String) entry.getKey(), dropZone);
            }
        }

        // Reached only when no service knows the name; the message is formatted from the string
        // table.
        throw new Exception(String.format(strings[0], name));
    }

    private static final String strings[];

    static {
        strings = new String[]{
                decode(toChars("")),
                decode(toChars(""))
        };
    }

    /**
     * Only a one-character string gets an extra XOR with a fixed value; strings of any other
     * length pass through unchanged.
     */
    private static char[] toChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x68;
        }
        return data;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, where index 4 of each
     * group keeps the initial k, and returns the interned result.
     */
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            char k = 104;

            switch (i % 5) {
                case 0:
                    k = 104;
                    break;
                case 1:
                    k = 24;
                    break;
                case 2:
                    k = 124;
                    break;
                case 3:
                    k = 103;
                    break;
            }

            data[i] = (char) (c ^ k);
        }

        return new String(data).intern();
    }

}
