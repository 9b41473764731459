package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.NameRequest2;
import com.elrorio.inet.mft.NamedRequest2;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.ServiceCreationRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest2;
import com.elrorio.inet.mft.ServiceRequest3;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configured service that runs several services (listeners) of its kind in each domain:
 * one for each service descriptor it accepts. The descriptors of a domain are kept together
 * in the domain's descriptor file.
 */
public abstract class SubsystemService extends AbstractConfiguredService {

    /**
     * Keyed by domain name, then by descriptor. Inner maps are LinkedHashMaps, so services are
     * started and saved in the order they were added.
     */
    protected Map<String, Map<ServiceDescriptor, Service<EventContext>>> services = CollectionTools.newMap();

    protected SubsystemService(String displayName, String configName, SubsystemContext context, Configuration configuration) {
        super(displayName, configName, context, configuration);
    }

    protected abstract boolean acceptsDescriptor(ServiceDescriptor descriptor);

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return descriptor != null && acceptsDescriptor(descriptor);
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected void actualStart() throws Exception {
        Collection<Domain> domains = context.post(new com.elrorio.inet.mft.DomainsRequest()).getDomains();
        // Configurations are refreshed before any service is built for these domains.
        configurations = refreshDescriptors(domains);
        services = CollectionTools.newMap();
        for (Domain domain : domains) {
            Map<ServiceDescriptor, Service<EventContext>> domainServices = new LinkedHashMap<ServiceDescriptor, Service<EventContext>>();
            // readDescriptors never throws and returns an empty array for a missing or unreadable
            // file, so one bad domain doesn't stop the start.
            for (ServiceDescriptor descriptor : readDescriptors(domain.getName())) {
                try {
                    // A descriptor whose service fails to build is logged and left out of the map.
                    // Because saveDescriptors writes only the map's keys, it is also absent from
                    // the file the next time this domain is saved.
                    domainServices.put(descriptor, createService(descriptor, domain));
                } catch (Exception e) {
                    logContextError(domain, e);
                }
            }
            // Stored even when empty, so later requests for this domain find an entry.
            services.put(domain.getName(), domainServices);
        }
        logStart();
        attach();
    }

    @Override
    protected void actualDispose() {
        for (Map<ServiceDescriptor, Service<EventContext>> domainServices : services.values()) {
            for (Service<EventContext> service : domainServices.values()) {
                // Every service is disposed before the map is cleared and the base class disposes
                // itself.
                service.dispose();
            }
        }
        services.clear();
        super.actualDispose();
    }

    @Override
    public synchronized void handle(ServiceConfigurationsRequest request, EventContext context) {
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(request.getName());
        if (domainServices != null) {
            for (ServiceDescriptor descriptor : domainServices.keySet()) {
                request.addServiceDescriptor(descriptor);
            }
        }
        // Added even when the domain has no services.
        request.addConfiguration(getConfiguration(request.getName()));
    }

    @Override
    public synchronized boolean handleCreate(ServiceCreationRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // Returning false leaves the request to other services; only supported descriptors are
        // handled here.
        if (!supports(descriptor)) return false;
        String name = request.getContext().getName();
        try {
            // Built first, so a failure here throws before anything is stored or saved.
            Service<EventContext> service = createService(descriptor, request.getContext());
            // A descriptor equal to one already held replaces that entry and keeps its position.
            domainServices(name).put(descriptor, service);
            // Write errors are logged inside saveDescriptors, not thrown, so the service stays
            // registered even if the file isn't updated.
            saveDescriptors(name);
            request.setService(service);
            return true;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public synchronized boolean handleDelete(ServiceDescriptorRequest2 request, EventContext context) throws Request.RequestException {
        // A supported descriptor is claimed (true) even when no service exists for it.
        if (!supports(request.getServiceDescriptor())) return false;
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(request.getName());
        Service<EventContext> service = domainServices != null ? domainServices.remove(request.getServiceDescriptor()) : null;
        if (service != null) {
            // Disposed before the file is rewritten without it. The file is only rewritten when
            // something was removed.
            service.dispose();
            saveDescriptors(request.getName());
        }
        return true;
    }

    @Override
    public synchronized boolean handleStart(ServiceDescriptorRequest request, EventContext context) throws Request.RequestException {
        if (!supports(request.getDescriptor())) return false;
        EventContext domain = request.getDomain();
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(domain.getName());
        Service<EventContext> service = domainServices != null ? domainServices.get(request.getDescriptor()) : null;
        // False when this domain holds no service for the descriptor.
        if (service == null) return false;
        try {
            startService(domain, request.getDescriptor(), service);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        return true;
    }

    @Override
    public synchronized boolean handleStop(ServiceRequest3 request, EventContext context) {
        if (!supports(request.getServiceDescriptor())) return false;
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(request.getName());
        Service<EventContext> service = domainServices != null ? domainServices.get(request.getServiceDescriptor()) : null;
        if (service == null) return false;
        // Only stopped, not disposed or removed, so a later handleStart can start it again.
        service.stop();
        return true;
    }

    @Override
    public synchronized void handleRemove(NameRequest2 request, EventContext context) {
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.remove(request.getName());
        if (domainServices != null) {
            for (Service<EventContext> service : domainServices.values()) {
                service.dispose();
            }
        }
        // The domain's descriptor file is left in place; only the in-memory services and
        // configuration go.
        configurations.remove(request.getName());
    }

    @Override
    public synchronized void handleDomainRequest(DomainRequest request, EventContext context) {
        EventContext domain = request.getDomain();
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(domain.getName());
        if (domainServices == null) return;
        for (Map.Entry<ServiceDescriptor, Service<EventContext>> e : domainServices.entrySet()) {
            try {
                startService(domain, e.getKey(), e.getValue());
            } catch (Exception exc) {
                // A service that fails to start is logged, and the loop goes on with the rest.
                logStartError(domain, exc);
            }
        }
    }

    @Override
    public synchronized void handle(NamedRequest2 request, EventContext context) {
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(request.getName());
        if (domainServices == null) return;
        for (Service<EventContext> service : domainServices.values()) {
            // Stopped but kept, so the domain's services can be started again.
            service.stop();
        }
    }

    /**
     * Creates and stores an empty map for an unknown domain, so callers always get a map back.
     */
    private Map<ServiceDescriptor, Service<EventContext>> domainServices(String name) {
        Map<ServiceDescriptor, Service<EventContext>> domainServices = services.get(name);
        if (domainServices == null) {
            domainServices = new LinkedHashMap<ServiceDescriptor, Service<EventContext>>();
            services.put(name, domainServices);
        }
        return domainServices;
    }

    private ServiceDescriptor[] readDescriptors(String name) {
        try {
            DataFile<ServiceDescriptor[]> file = repository.getFile(name, configName);
            // A file that can't be read, or that holds null, yields an empty array rather than an
            // error.
            if (file.readAllowed()) {
                ServiceDescriptor[] descriptors = file.read();
                if (descriptors != null) return descriptors;
            }
        } catch (Exception e) {
            logNameError(name, e);
        }
        return new ServiceDescriptor[0];
    }

    private void saveDescriptors(String name) {
        try {
            DataFile<ServiceDescriptor[]> file = repository.getFile(name, configName);
            // Writes the whole current descriptor set of the domain, replacing the file's
            // contents. For a domain not yet in services, this first adds an empty entry and
            // writes an empty array.
            file.write(domainServices(name).keySet().toArray(new ServiceDescriptor[0]));
        } catch (Exception e) {
            logNameError(name, e);
        }
    }
}
