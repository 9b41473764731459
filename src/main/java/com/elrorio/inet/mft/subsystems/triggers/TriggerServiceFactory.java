/*
 * Builds and manages one trigger service per event context, for contexts whose descriptor is
 * exactly an EventServiceDescriptor. Each service gets a fresh expression context factory for its
 * domain, the shared value factory, an executor sized from its configuration, the descriptor's
 * triggers and a transport file system. After attach registers the handlers, a
 * ConfigurationRequest saves and caches the new configuration and pushes a new executor and new
 * global variables into the running service. A TriggerStatesRequest reads the named service's
 * trigger states, and a TimedNameRequest passes its timeout to cancelTrigger. All three handlers
 * are synchronized on the factory, so they never overlap.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.TriggerStatesRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.TriggerStatesRequestHandler;
import com.elrorio.inet.mft.TimedNameRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.TimedNameRequestHandler;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.SubsystemException5;
import com.elrorio.inet.mft.subsystems.AbstractConfiguredService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Three;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TriggerServiceFactory extends AbstractConfiguredService implements TriggerStatesRequestHandler, TimedNameRequestHandler {

    private static final PropertyContextFactory PROPERTY_FACTORY = new PropertyContextFactory(
        String.class, long.class, int.class, short.class, byte.class, boolean.class);
    private static final DynamicAttributeContextFactory ATTRIBUTE_FACTORY = new DynamicAttributeContextFactory(decode(toChars("")), decode(toChars("")));
    /**
     * Each entry in the class array sits at the same position as the creator for that type, from
     * boolean to String, so the two arrays must stay in the same order.
     */
    private static final ValueFactory VALUE_FACTORY = new CreatorsValueFactory(
        CollectionTools.map(
            new Class[] {boolean.class, byte.class, short.class, int.class, long.class, String.class},
            CollectionTools.array(new UnaryFunction[] {
                new CreatorsValueFactory.BooleanCreator(),
                new CreatorsValueFactory.ByteCreator(),
                new CreatorsValueFactory.ShortCreator(),
                new CreatorsValueFactory.IntegerCreator(),
                new CreatorsValueFactory.LongCreator(),
                new CreatorsValueFactory.StringCreator()
            })
        )
    );

    /**
     * Passed to every TriggerService as its statistics size limit.
     */
    private static final int MAX_STATISTICS_SIZE = 1000;
    private final Collection<Class> functionClasses;
    private final DlpRuleService dlpService;
    private final SearchingService searchingService;

    private static final String[] strings   = { decode(toChars("")),
                                               decode(toChars("")),
                                               decode(toChars("")) };

    //region Constructors
    public TriggerServiceFactory(String id, SubsystemContext context, Collection<Class> functionClasses, TriggerServiceConfiguration configuration, DlpRuleService dlpService, SearchingService searchingService) {
        // The parent receives the first entry of the static strings array together with the id,
        // context and configuration; every collaborator is checked for null before it is stored.
        super(strings[0], id, context, configuration);
        Assert.notNull(functionClasses);
        this.functionClasses = functionClasses;
        Assert.notNull(dlpService);
        this.dlpService = dlpService;
        Assert.notNull(searchingService);
        this.searchingService = searchingService;
    }
    //endregion

    //region Protected methods
    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Uses exact class equality, so a subclass of EventServiceDescriptor is not supported.
        return EventServiceDescriptor.class == serviceDescriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new EventServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, final EventContext context) throws Exception{
        // Finds the configuration by context name and casts it, which assumes that a
        // TriggerServiceConfiguration was stored for that name.
        return createService(descriptor, (TriggerServiceConfiguration) getConfiguration(context.getName()), context);
    }

    private Service<EventContext> createService(ServiceDescriptor descriptor, TriggerServiceConfiguration configuration, final EventContext context) throws Exception{
        EventServiceDescriptor eventServiceDescriptor = (EventServiceDescriptor) descriptor;

        // A new TransportFileSystem is built for each service and shares the factory's DLP and
        // searching services.
        TransportFileSystem transportFileSystem = new TransportFileSystem(context, strings[2], dlpService, searchingService);
        // createFactory posts a DomainRequest2 and waits for the reply, so building a service
        // fails if the domain lookup throws.
        return new TriggerService(createFactory(context.getName()), VALUE_FACTORY, createExecutorService(configuration), eventServiceDescriptor.getTriggers(), transportFileSystem, MAX_STATISTICS_SIZE, configuration.getGlobalVariables());
    }

    @Override
    protected void attach() {
        // The parent attaches first, then this factory's own request types; detach undoes the
        // steps in reverse order.
        super.attach();
        context.attach(this, TriggerStatesRequest.class);
        context.attach(this, TimedNameRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, TriggerStatesRequest.class);
        context.detach(this, TimedNameRequest.class);
        super.detach();
    }
    //endregion

    //region Private methods

    private ExecutorService createExecutorService(TriggerServiceConfiguration configuration) {
        // With execution parameters the pool is bounded. Because the core size is 0,
        // ThreadPoolExecutor runs one thread while the queue has room and adds threads up to the
        // maximum only when the queue is full. Idle threads end after 60 seconds. When both the
        // queue and the pool are full, DiscardLoggingPolicy drops the task.
        if (configuration.getExecutionParameters() != null) {
            return new ThreadPoolExecutor(
                    0,
                    configuration.getExecutionParameters().getMaxThreadCount(),
                    60L,
                    TimeUnit.SECONDS,
                    new TriggerTaskQueue(configuration.getExecutionParameters().getMaxEventQueueSize()),
                    new DiscardLoggingPolicy());
        } else {
            // Without execution parameters, an unbounded cached pool of daemon threads is used, so
            // tasks are never queued or rejected.
            return Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[1]));
        }
    }

    private ExpressionContextFactory createFactory(String domain) throws Exception {
        // Each call resolves the domain again through the event context and gives FunctionsFactory
        // the domain together with the configured function classes.
        Domain d = context.post(new DomainRequest2(domain)).getDomain();
        return new ExpressionContextFactory.ComponentFactory(PROPERTY_FACTORY, ATTRIBUTE_FACTORY, new FunctionsFactory(d, functionClasses));
    }

    @Override
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        // Exact class check: any other configuration type, including a subclass, is left to other
        // handlers and this method returns quietly.
        if(TriggerServiceConfiguration.class != configuration.getClass()) {
            return;
        }

        // The service id comes from the request's own context, not from the context parameter.
        final String id = request.getContext().getName();
        TriggerServiceConfiguration triggerServiceConfiguration = (TriggerServiceConfiguration)configuration;
        try {
            // The configuration is saved and cached before the running service is looked up. If
            // getService fails, the new configuration is still kept and applies when the service
            // is next created.
            saveConfiguration(id, triggerServiceConfiguration);
            configurations.put(id, triggerServiceConfiguration);

            TriggerService triggerService = (TriggerService)getService(id);
            // A new executor is built from the new execution parameters and replaces the service's
            // current one at once.
            triggerService.setExecutorService(createExecutorService(triggerServiceConfiguration));
            triggerService.setGlobalVariables(triggerServiceConfiguration.getGlobalVariables());
        } catch(SubsystemException5 e) {
            // Ignore
        } catch (Exception e) {
            // Any other failure is wrapped in a RequestException tied to this request.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public synchronized void handle(TriggerStatesRequest request, EventContext context) throws Request.RequestException {
        try {
            // The cast assumes that every service built here is a TriggerService, which holds for
            // the services that createService returns.
            TriggerService triggerService = (TriggerService)getService(request.getName());
            request.setTriggerStates(triggerService.getTriggerStates());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public synchronized void handle(TimedNameRequest request, EventContext context) throws Request.RequestException {
        try {
            TriggerService triggerService = (TriggerService)getService(request.getName());
            // The request's timeout is the only value passed to cancelTrigger.
            triggerService.cancelTrigger(request.getTimeout());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Work queue for the bounded executor. Every put or offer first logs the names of the triggers
     * in the task and then enqueues it. ThreadPoolExecutor.execute offers each task to the queue,
     * so a task is logged even when it is enqueued at once.
     */
    private static class TriggerTaskQueue extends LinkedBlockingQueue<Runnable> {

        private final Logger logger = Logger.getLogger(strings[0]);
        private static final String[] strings   = { decode(toChars("")),
                                                   decode(toChars("")) };

        private TriggerTaskQueue(int capacity) {
            super(capacity);
        }

        @Override
        public void put(Runnable runnable) throws InterruptedException {
            // Logging happens before the insert, so a task is logged even if the insert then
            // blocks, times out or is refused.
            logTaskDelayed(runnable);
            super.put(runnable);
        }

        @Override
        public boolean offer(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
            logTaskDelayed(runnable);
            return super.offer(runnable, timeout, unit);
        }

        @Override
        public boolean offer(Runnable runnable) {
            logTaskDelayed(runnable);
            return super.offer(runnable);
        }

        private void logTaskDelayed(Runnable r) {
            // shouldLog checks instanceof first, so the cast in the next line cannot fail.
            if (shouldLog(r)) {
                String message = createMessage((TriggerTask) r);
                logger.log(Level.INFO, message);
            }
        }

        private boolean shouldLog(Runnable r) {
            // Tasks that are not a TriggerTask, or a logger below INFO, produce no message and
            // cost no formatting.
            return logger.isLoggable(Level.INFO) && r instanceof TriggerTask;
        }

        private String createMessage(TriggerTask r) {
            StringBuilder trace = new StringBuilder();
            // Builds one formatted line per entry from the trigger's name, joined by newlines. A
            // task with two entries gives two lines, and a task with no entries gives an empty
            // message.
            for (final Three<Trigger, List<com.elrorio.inet.mft.workflow.Action>, TriggerState> entry : r.getEntries()) {
                if (trace.length() > 0) {
                    trace.append("\n");
                }
                // try to collect names
                trace.append(String.format(strings[1], entry.first.getName()));
            }
            return trace.toString();
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (97 ^ chars[0]);
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0, n = (chars = chars).length; i < n; i++) {
                switch (i % 5) {
                    case 0: chars[i] = (char) (chars[i] ^ 118); break;
                    case 1: chars[i] = (char) (chars[i] ^ 37); break;
                    case 2: chars[i] = (char) (chars[i] ^ 18); break;
                    case 3: chars[i] = (char) (chars[i] ^ 14); break;
                    default: chars[i] = (char) (chars[i] ^ 97); break;
                }
            }
            return new String(chars).intern();
        }
    }

    /**
     * Rejection handler for the bounded executor. A rejected task is dropped without running and
     * without an exception reaching the caller; only its trigger names are logged at INFO.
     */
    private static class DiscardLoggingPolicy implements RejectedExecutionHandler {

        private final Logger logger = Logger.getLogger(strings[1]);
        private static final String[] strings   = { decode(toChars("")),
                                                   decode(toChars("")) };

        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // Tasks that are not a TriggerTask are discarded silently.
            if (shouldLog(r)) {
                String message = createMessage((TriggerTask) r);
                logger.log(Level.INFO, message);
            }
        }

        private boolean shouldLog(Runnable r) {
            return logger.isLoggable(Level.INFO) && r instanceof TriggerTask;
        }

        private String createMessage(TriggerTask r) {
            StringBuilder discarded = new StringBuilder();
            // Gives one line per trigger entry, in the same form as the queue's message but with
            // its own format string.
            for (final Three<Trigger, List<com.elrorio.inet.mft.workflow.Action>, TriggerState> entry : r.getEntries()) {
                if (discarded.length() > 0) {
                    discarded.append("\n");
                }
                // try to collect names
                discarded.append(String.format(strings[0], entry.first.getName()));
            }
            return discarded.toString();
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (119 ^ chars[0]);
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0, n = (chars = chars).length; i < n; i++) {
                switch (i % 5) {
                    case 0: chars[i] = (char) (chars[i] ^ 18); break;
                    case 1: chars[i] = (char) (chars[i] ^ 125); break;
                    case 2: chars[i] = (char) (chars[i] ^ 34); break;
                    case 3: chars[i] = (char) (chars[i] ^ 54); break;
                    default: chars[i] = (char) (chars[i] ^ 119); break;
                }
            }
            return new String(chars).intern();
        }
    }
    //endregion

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (30 ^ chars[0]);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = (chars = chars).length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 122); break;
                case 1: chars[i] = (char) (chars[i] ^ 120); break;
                case 2: chars[i] = (char) (chars[i] ^ 83); break;
                case 3: chars[i] = (char) (chars[i] ^ 88); break;
                default: chars[i] = (char) (chars[i] ^ 30); break;
            }
        }
        return new String(chars).intern();
    }
}
