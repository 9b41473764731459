/*
 * Keeps one service per domain, keyed by the domain's context name and paired with the descriptor
 * it was built from, and answers event-bus requests to create, delete, start, stop, remove and
 * list those services. actualStart posts a DomainsRequest, builds each domain's service from its
 * stored or default descriptor, starts them, and only then attaches the handlers; actualStop
 * detaches them again. Subclasses supply the default descriptor, the service factory and the
 * supports test that gates the create, delete, start and stop handlers. Every handler is
 * synchronized on the instance and works on the shared services map, which actualStart replaces
 * wholesale.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.BooleanRequestHandler;
import com.elrorio.inet.mft.ServiceCreationRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest2;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.DomainRequestHandler;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.FlagRequestHandler;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.NamedRequest2;
import com.elrorio.inet.mft.NamedRequestHandler;
import com.elrorio.inet.mft.NameRequest2;
import com.elrorio.inet.mft.RemoveServiceRequestHandler;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.ServiceConfigurationsRequestHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequestException;
import com.elrorio.inet.mft.ServiceDescriptorRequestHandler;
import com.elrorio.inet.mft.ServiceRequestHandler;
import com.elrorio.inet.mft.ServiceStopRequest;
import com.elrorio.inet.mft.ServiceRequest3;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DomainServiceManager extends AbstractService<EventContext>
        implements
            ServiceConfigurationsRequestHandler,
            FlagRequestHandler,
            ServiceDescriptorRequestHandler,
            BooleanRequestHandler,
            ServiceRequestHandler,
            RemoveServiceRequestHandler,
            DomainRequestHandler,
            NamedRequestHandler {

    protected final String displayName;
    protected final String configName;
    protected final SubsystemContext repository;
    protected final Logger logger;
    /**
     * Key is the context name; the pair holds the current descriptor and its service. The
     * constructor sets it to an empty map, and actualStart replaces it with a freshly collected
     * one.
     */
    protected Map<String, Pair<ServiceDescriptor, Service<EventContext>>> services;

    /**
     * When true, collectServices, refreshDescriptors and saveAll each handle only the first
     * element they iterate; each reads the flag once into a local, so one pass sees a single
     * value.
     */
    public static boolean firstOnly;

    /**
     * Log templates and the logger name, built once at class load. Each log method reads a fixed
     * index, and the constructor uses index 3 as the logger name.
     */
    private static final String[] messages = new String[]{
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))
    };


    /**
     * All three arguments must be non-null. The logger is assigned before logCreation, because
     * logCreation writes through it.
     */
    protected DomainServiceManager(String displayName, String configName, SubsystemContext repository) {
        Assert.notNull(displayName);
        this.displayName = displayName;

        Assert.notNull(configName);
        this.configName = configName;

        Assert.notNull(repository);
        this.repository = repository;

        logger = Logger.getLogger(messages[3]);

        services = CollectionTools.newMap();

        logCreation();
    }


    /**
     * Adds the descriptor of the named service to the request; an unknown name leaves the request
     * untouched.
     */
    public synchronized void handle(ServiceConfigurationsRequest request, EventContext context) {
        Pair<ServiceDescriptor, Service<EventContext>> descriptorService = services.get(request.getName());
        if (descriptorService != null)
            request.addServiceDescriptor(descriptorService.getFirst());
    }

    /**
     * Returns false without acting for unsupported descriptors, and throws with the existing
     * descriptor when the name is already taken. If createService throws, nothing is stored and
     * the exception is wrapped in a RequestException. saveDescriptor logs its own failures, so a
     * failed write still registers the service and returns true.
     */
    public synchronized boolean handleCreate(ServiceCreationRequest request, EventContext context)
            throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supports(descriptor)) return false;

        String name = request.getContext().getName();
        if (services.containsKey(name))
            throw new ServiceDescriptorRequestException(request, services.get(name).getFirst());

        try {
            Service<EventContext> service = createService(descriptor, request.getContext());
            services.put(name, Pair.pair(descriptor, service));
            saveDescriptor(name, descriptor);
            request.setService(service);

            return true;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * For a supported descriptor this returns true even when no service has that name; otherwise
     * it disposes the service and deletes its file, the same name and configName file that
     * getDescriptorFile reads.
     */
    public synchronized boolean handleDelete(ServiceDescriptorRequest2 request, EventContext context)
            throws Request.RequestException {
        if (!supports(request.getServiceDescriptor())) return false;
        String name = request.getName();
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.remove(name);
        if (pair != null) {
            pair.getSecond().dispose();
            repository.deleteFile(name, configName);
        }
        return true;
    }

    /**
     * Returns false when the descriptor is unsupported or no service exists under the domain's
     * name; startService does nothing for a service that is already started.
     */
    public synchronized boolean handleStart(ServiceDescriptorRequest request, EventContext context)
            throws Request.RequestException {

        if (!supports(request.getDescriptor()))
            return false;

        EventContext domain = request.getDomain();
        String contextName = domain.getName();

        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(contextName);

        if (pair == null) {
            return false;
        }

        try {
            Service<EventContext> service = pair.getSecond();

            startService(domain, pair.getFirst(), service);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }

        return true;
    }

    /**
     * Stops the service but keeps it and its descriptor in the map, so handleStart can start it
     * again.
     */
    public synchronized boolean handleStop(ServiceRequest3 request, EventContext context) throws Request.RequestException {
        if (!supports(request.getServiceDescriptor()))
            return false;

        try {
            Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(request.getName());
            if (pair == null) return false;

            pair.getSecond().stop();
            return true;
        } catch (Exception exc) {
            throw new Request.RequestException(request, exc);
        }
    }

    /**
     * Unlike handleDelete, this has no supports check and leaves the stored descriptor file in
     * place.
     */
    public synchronized void handleRemove(NameRequest2 request, EventContext context)
            throws Request.RequestException {
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.remove(request.getName());
        if (pair != null)
            pair.getSecond().dispose();
    }

    /**
     * Start failures are logged rather than thrown, so the request itself never fails because of
     * the service.
     */
    public synchronized void handleDomainRequest(DomainRequest request, EventContext context) throws Request.RequestException {
        EventContext domain = request.getDomain();
        String contextName = domain.getName();
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(contextName);


        if (pair == null) return;

        try {
            startService(domain, pair.getFirst(), pair.getSecond());
        } catch (Exception e) {
            logStartError(domain, e);
        }
    }

    public synchronized void handleNamedRequest(NamedRequest request, EventContext context) {
    }

    /**
     * Stops the named service without disposing it; unknown names are ignored.
     */
    public synchronized void handle(NamedRequest2 request, EventContext context) {
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(request.getName());
        if (pair != null)
            pair.getSecond().stop();
    }


    /**
     * Order matters: the map is rebuilt and the services are started before attach, so no handler
     * runs against a half-built map. Entries created before start are discarded by the assignment.
     */
    @Override
    protected void actualStart() throws Exception {
        Collection<Domain> domains = context.post(new DomainsRequest()).getDomains();
        services = collectServices(domains);
        refreshDescriptors(domains);
        logStart();
        attach();
    }

    /**
     * Detaches first so no request reaches the handlers while stopping; the services themselves
     * are neither stopped nor disposed here.
     */
    @Override
    protected void actualStop() {
        detach();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }


    /**
     * Registers for the eight request types that detach removes; the two lists must stay in step.
     */
    protected void attach() {
        context.attach(this, ServiceConfigurationsRequest.class);
        context.attach(this, ServiceCreationRequest.class);
        context.attach(this, ServiceDescriptorRequest2.class);
        context.attach(this, ServiceDescriptorRequest.class);
        context.attach(this, ServiceRequest3.class);
        context.attach(this, NameRequest2.class);
        context.attach(this, DomainRequest.class);
        context.attach(this, NamedRequest2.class);
    }

    protected void detach() {
        context.detach(this, ServiceConfigurationsRequest.class);
        context.detach(this, ServiceCreationRequest.class);
        context.detach(this, ServiceDescriptorRequest2.class);
        context.detach(this, ServiceDescriptorRequest.class);
        context.detach(this, ServiceRequest3.class);
        context.detach(this, NameRequest2.class);
        context.detach(this, DomainRequest.class);
        context.detach(this, NamedRequest2.class);
    }

    /**
     * Domains whose descriptor cannot be read or whose service cannot be created are logged by
     * addServiceTo and left out of the new map.
     */
    protected Map<String, Pair<ServiceDescriptor, Service<EventContext>>> collectServices(Collection<Domain> domains) {
        boolean first = firstOnly;
        Map<String, Pair<ServiceDescriptor, Service<EventContext>>> services = CollectionTools.newMap();

        for (Domain domain : domains) {
            addServiceTo(domain, services);
            if (first) break;
        }
        return services;
    }

    protected void addServiceTo(EventContext context, Map<String, Pair<ServiceDescriptor, Service<EventContext>>> services) {
        try {
            DataFile<ServiceDescriptor> descriptorFile = getDescriptorFile(context);
            ServiceDescriptor descriptor = readDescriptor(context, descriptorFile);
            // A null descriptor, from the file or from getDefaultDescriptor, adds no entry for
            // this context.
            if (descriptor != null) {
                Service<EventContext> service = createService(descriptor, context);
                services.put(context.getName(), Pair.pair(descriptor, service));
            }
        } catch (Exception exc) {
            logContextError(context, exc);
        }
    }

    /**
     * An unreadable file falls back to the default with an INFO log; a read that throws falls back
     * to the default with a WARNING.
     */
    private ServiceDescriptor readDescriptor(EventContext context, DataFile<ServiceDescriptor> descriptorFile) {
        if (!descriptorFile.readAllowed()) {
            logDefaultUsed(context);
            return getDefaultDescriptor();
        }
        return readDescriptorOrDefault(context, descriptorFile, getDefaultDescriptor());
    }

    protected abstract ServiceDescriptor getDefaultDescriptor();

    protected abstract Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception;

    /**
     * A false result makes the create, delete, start and stop handlers return false without
     * touching the map.
     */
    protected abstract boolean supports(ServiceDescriptor descriptor);

    /**
     * Addressed by the context name and configName, the same key that saveDescriptor writes and
     * handleDelete removes.
     */
    protected DataFile<ServiceDescriptor> getDescriptorFile(EventContext context) throws DescriptorFileException {
        return repository.getFile(context.getName(), configName);
    }

    protected void saveDescriptor(String name, ServiceDescriptor descriptor) {
        try {
            repository.getFile(name, configName).write(descriptor);
        } catch (Exception e) {
            logNameError(name, e);
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's assignment rather than here. An
     * absent name throws ServiceNotFoundException.
     */
    protected <T extends Service<EventContext>> T getService(String name)
            throws ServiceNotFoundException {
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(name);
        if (pair == null) throw new ServiceNotFoundException();
        return (T) pair.getSecond();
    }

    /**
     * The descriptor is posted before start, and both steps happen only when the service is not
     * yet started, so repeated start requests do nothing.
     */
    protected void startService(EventContext context, ServiceDescriptor descriptor, Service<EventContext> service) throws Exception {
        if (!service.isStarted()) {
            postDescriptor(context, descriptor);
            service.start(context);
        }
    }

    /**
     * Posts on this.context, the manager's own context from AbstractService; an exception from the
     * post propagates out of startService.
     */
    protected void postDescriptor(EventContext context, ServiceDescriptor descriptor) throws Exception {
        this.context.post(new ServiceStopRequest(descriptor));
    }

    /**
     * Each start is wrapped in startServiceSafely, so one failing domain is logged and the rest
     * are still started.
     */
    private void refreshDescriptors(Collection<Domain> domains) {
        boolean first = firstOnly;
        for (com.elrorio.inet.mft.Domain domain : domains) {
            Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(domain.getName());
            if (pair != null) {
                startServiceSafely(domain, pair.getFirst(), pair.getSecond());
            }
            if (first) break;
        }
    }

    private void startServiceSafely(EventContext context, ServiceDescriptor descriptor, Service<EventContext> service) {
        try {
            startService(context, descriptor, service);
        } catch (Exception exc) {
            logStartError(context, exc);
        }
    }

    /**
     * Changes only the in-memory descriptor; it reaches the file only through saveDescriptor or
     * saveAll.
     */
    protected void updateDescriptor(String name, ServiceDescriptor descriptor) {
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(name);
        if (pair != null)
            pair.setFirst(descriptor);
    }

    /**
     * Errors are logged per entry by saveDescriptor, so one failed write does not stop the others.
     */
    protected void saveAll() {
        boolean first = firstOnly;
        for (Map.Entry<String, Pair<ServiceDescriptor, Service<EventContext>>> entry : services.entrySet()) {
            saveDescriptor(entry.getKey(), entry.getValue().getFirst());
            if (first) break;
        }
    }

    /**
     * Any exception from the read is logged, and the given default is returned in its place.
     */
    protected ServiceDescriptor readDescriptorOrDefault(EventContext context, DataFile<ServiceDescriptor> configuration, ServiceDescriptor defaultAPIDescriptor) {
        try {
            return configuration.read();
        } catch (Exception e) {
            logContextError(context, e);
            return defaultAPIDescriptor;
        }
    }


    /**
     * INFO logs the display name through messages[4]; CONFIG additionally logs toString().
     */
    protected void logCreation() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[4], displayName));

        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    protected void logStart() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[1], displayName));
    }


    protected void logStop() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[2], displayName));
    }

    protected void logDispose() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[7], displayName));
    }

    protected void logDefaultUsed(EventContext context) {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[6], displayName, context.getName()));
    }

    protected void logContextError(EventContext context, Exception exc) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[0], displayName, context.getName()), exc);
    }

    protected void logNameError(String name, Exception exc) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[8], displayName, name), exc);
    }

    protected void logStartError(EventContext context, Exception exc) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[5], displayName, context.getName()), exc);
    }


    /**
     * A one-character input is XORed with 5 here and then again by decode with its position-0 key,
     * 21; longer inputs pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^5);
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i]^key);
        }
        // intern returns the canonical pooled instance of the decoded text.
        return new String(chars).intern();
    }
}
