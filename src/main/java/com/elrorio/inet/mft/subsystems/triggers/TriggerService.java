/*
 * Runs configured workflow triggers in response to server events: each handle method passes its
 * event to process, which looks up the triggers registered for the event's exact class, keeps
 * those that are enabled and whose expression yields Boolean.TRUE, builds their actions, and
 * submits one TriggerTask per event to the executor. Actions are created by reflection: each
 * ActionContext parameter is evaluated against the event's ExpressionContext, converted by the
 * ValueFactory and passed to a public one-argument method on the action. Every trigger start,
 * successful or failed, is recorded in a TriggerManager, which callers can query and cancel. Two
 * request handlers start a named current-time trigger on demand and read global variables. Event
 * registration happens in actualStart through attach and is undone in actualStop through detach.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.NameValueRequest;
import com.elrorio.inet.mft.NamedValueRequest2;
import com.elrorio.inet.mft.NameValueRequestHandler;
import com.elrorio.inet.mft.NamedValueRequestHandler;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.events.LogSearchCompletedEvent;
import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.functions.ExpressionParser;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Three;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.reflection.MethodParameterCountEqual;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements one Handler interface per event type so a single instance can be bound to every event
 * it reacts to; the class-level list must stay in step with attach and detach, because an
 * interface listed here but not bound is never called.
 */
public class TriggerService extends AbstractService<EventContext> implements AccountDeletedEvent.Handler
        , AccountDisabledEvent.Handler
        , AccountUpdatedEvent.Handler
        , AdministratorLoginEvent.Handler
        , AdministratorAddedEvent.Handler
        , AdministratorChangedEvent.Handler
        , AdministratorDeletedEvent.Handler
        , CommandReceivedEvent.Handler
        , CurrentTimeEvent.Handler
        , DirectoryChangeEvent.Handler
        , DirectoryCreateEvent.Handler
        , DirectoryDeleteEvent.Handler
        , DirectoryMonitorDeletedEvent.Handler
        , DirectoryMonitorFileAddedEvent.Handler
        , DirectoryMonitorFileChangedEvent.Handler
        , DirectoryMonitorFileDeletedEvent.Handler
        , DirectoryMonitorQuotaExceededEvent.Handler
        , DirectoryMonitorUpdatedEvent.Handler
        , DomainStartedEvent.Handler
        , DomainStoppedEvent.Handler
        , EmailFileRetrievedEvent.Handler
        , EmailFileSentEvent.Handler
        , ExternalFileDownloadEvent.Handler
        , ExternalFileUploadEvent.Handler
        , FailoverSynchronizationEvent.Handler
        , FileDeleteEvent.Handler
        , FileDownloadAbortedEvent.Handler
        , FileDownloadEvent.Handler
        , FileDownloadQuotaExceededEvent.Handler
        , FileDownloadStartedEvent.Handler
        , FileRenameEvent.Handler
        , FileTransferQuotaExceededEvent.Handler
        , FileUploadAbortedEvent.Handler
        , FileUploadEvent.Handler
        , FileUploadQuotaExceededEvent.Handler
        , FileUploadStartedEvent.Handler
        , GroupDeletedEvent.Handler
        , GroupUpdatedEvent.Handler
        , IPAccessRulesUpdatedEvent.Handler
        , IPBlockedEvent.Handler
        , LogSearchCompletedEvent.Handler
        , LogRotatedEvent.Handler
        , LogUpdatedEvent.Handler
        , ReplySentEvent.Handler
        , ReportCompletedEvent.Handler
        , ReverseProxyDeletedEvent.Handler
        , ReverseProxyUpdatedEvent.Handler
        , ServiceStartEvent.Handler
        , ServiceStopEvent.Handler
        , TriggerErrorEvent.Handler
        , UserConnectEvent.Handler
        , UserDisconnectEvent.Handler
        , UserLoginEvent.Handler
        , UserLogoutEvent.Handler
        , UserPasswordChangedEvent.Handler
        , TagChangedEvent.Handler
        , DlpRuleMatchedEvent.Handler
        , NameValueRequestHandler
        , NamedValueRequestHandler {

    // Builds the ExpressionContext for each incoming event; that one context is shared by the
    // trigger expressions and the action parameter expressions for that event.
    private final ExpressionContextFactory expressionContextFactory;
    // Converts each evaluated parameter string into the type of the setter's single parameter in
    // createArgument.
    private final ValueFactory valueFactory;
    // Not final because setExecutorService swaps it at runtime; reads and the swap are coordinated
    // by synchronizing on this instance.
    private ExecutorService executorService;
    // Stored by reference; it is read once by createTiggersMap and later only by toString, so
    // replacing slots in the array afterwards does not change which triggers fire.
    private final Trigger[] triggers;
    // Built once in the constructor and never modified afterwards, so lookups in process and
    // findTrigger need no extra locking; keys are each trigger's event class.
    private final Map<Class, List<Trigger>> triggersMap;
    // Passed to every created action through setOperationService.
    private VirtualFileStore operationService;
    // Records the state of each trigger start; its capacity comes from the maxStates constructor
    // argument.
    private final TriggerManager manager;
    private final Logger logger;
    // Held by reference and replaced as a whole by setGlobalVariables; lookups happen in the
    // NamedValueRequest2 handler.
    private Map<String, String> globalVariables;

    // Every dependency except maxStates passes Assert.notNull before being stored.
    public TriggerService(ExpressionContextFactory expressionContextFactory, ValueFactory valueFactory,
                          ExecutorService executorService, Trigger[] triggers,
                          VirtualFileStore operationService, int maxStates, Map<String, String> globalVariables) {
        Assert.notNull(expressionContextFactory);
        this.expressionContextFactory = expressionContextFactory;
        Assert.notNull(valueFactory);
        this.valueFactory = valueFactory;
        Assert.notNull(executorService);
        this.executorService = executorService;
        Assert.notNull(triggers);
        this.triggers = triggers;
        // Must come after triggers is assigned, because createTiggersMap iterates this.triggers.
        this.triggersMap = createTiggersMap();
        Assert.notNull(operationService);
        this.operationService = operationService;
        this.manager = new TriggerManager(maxStates);
        Assert.notNull(globalVariables);
        this.globalVariables = globalVariables;
        // The logger must be created before logServiceCreated runs on the next line; s16 is a
        // static constant, so it is already initialized when any instance is constructed.
        logger = Logger.getLogger(s16);
        logServiceCreated();
    }

    // Synchronized so that process and the NameValueRequest handler never submit to an executor
    // that is halfway through being replaced.
    public synchronized void setExecutorService(ExecutorService executorService) {
        Assert.notNull(executorService);
        // The old executor is shut down, not dropped: tasks it already accepted still run, while
        // every later submission goes to the new executor.
        this.executorService.shutdown();
        this.executorService = executorService;
    }

    // The map is stored as given, so changes the caller makes to it later are seen by the
    // NamedValueRequest2 handler.
    public synchronized void setGlobalVariables(Map<String, String> globalVariables) {
        Assert.notNull(globalVariables);
        this.globalVariables = globalVariables;
    }


    // Each single-argument handle method forwards its event unchanged to process; the event's
    // runtime class decides which triggers are considered.
    public void handle(AccountDeletedEvent accountDeletedEvent) {
        process(accountDeletedEvent);
    }

    public void handle(AccountDisabledEvent accountDisabledEvent) {
        process(accountDisabledEvent);
    }

    public void handle(AccountUpdatedEvent accountUpdatedEvent) {
        process(accountUpdatedEvent);
    }

    // Handlers with an EventContext parameter are registered through context.attach rather than
    // bind; the context argument is ignored and only the event reaches process.
    public void handle(AdministratorLoginEvent administratorLoginEvent, EventContext eventContext) {
        process(administratorLoginEvent);
    }

    public void handle(AdministratorAddedEvent administratorAddedEvent, EventContext eventContext) {
        process(administratorAddedEvent);
    }

    public void handle(AdministratorChangedEvent administratorChangedEvent, EventContext eventContext) {
        process(administratorChangedEvent);
    }

    public void handle(AdministratorDeletedEvent administratorDeletedEvent, EventContext eventContext) {
        process(administratorDeletedEvent);
    }

    // Command and reply events go through the same process path as every other event, so a trigger
    // fires on them only when its event class is exactly that class.
    public void handle(CommandReceivedEvent commandReceivedEvent) {
        process(commandReceivedEvent);
    }

    public void handle(CurrentTimeEvent currentTimeEvent) {
        process(currentTimeEvent);
    }

    public void handle(DirectoryChangeEvent directoryChangeEvent) {
        process(directoryChangeEvent);
    }

    public void handle(DirectoryCreateEvent directoryCreateEvent) {
        process(directoryCreateEvent);
    }

    public void handle(DirectoryDeleteEvent directoryDeleteEvent) {
        process(directoryDeleteEvent);
    }

    public void handle(DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent) {
        process(directoryMonitorDeletedEvent);
    }

    public void handle(DirectoryMonitorFileAddedEvent directoryMonitorFileAddedEvent) {
        process(directoryMonitorFileAddedEvent);
    }

    public void handle(DirectoryMonitorFileChangedEvent directoryMonitorFileChangedEvent) {
        process(directoryMonitorFileChangedEvent);
    }

    public void handle(DirectoryMonitorFileDeletedEvent directoryMonitorFileDeletedEvent) {
        process(directoryMonitorFileDeletedEvent);
    }

    public void handle(DirectoryMonitorQuotaExceededEvent directoryMonitorQuotaExceededEvent) {
        process(directoryMonitorQuotaExceededEvent);
    }

    public void handle(DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        process(directoryMonitorUpdatedEvent);
    }

    public void handle(DomainStartedEvent domainStartedEvent) {
        process(domainStartedEvent);
    }

    public void handle(DomainStoppedEvent domainStoppedEvent) {
        process(domainStoppedEvent);
    }

    public void handle(EmailFileRetrievedEvent emailFileRetrievedEvent) {
        process(emailFileRetrievedEvent);
    }

    public void handle(EmailFileSentEvent emailFileSentEvent) {
        process(emailFileSentEvent);
    }

    public void handle(ExternalFileDownloadEvent externalFileDownloadEvent) {
        process(externalFileDownloadEvent);
    }

    public void handle(ExternalFileUploadEvent externalFileUploadEvent) {
        process(externalFileUploadEvent);
    }

    // Failover synchronization events are treated like any other event; whether anything runs
    // depends only on the configured triggers for this class.
    public void handle(FailoverSynchronizationEvent failoverSynchronizationEvent) {
        process(failoverSynchronizationEvent);
    }

    public void handle(FileDeleteEvent fileDeleteEvent) {
        process(fileDeleteEvent);
    }

    public void handle(FileDownloadAbortedEvent fileDownloadAbortedEvent) {
        process(fileDownloadAbortedEvent);
    }

    public void handle(FileDownloadEvent fileDownloadEvent) {
        process(fileDownloadEvent);
    }

    public void handle(FileDownloadQuotaExceededEvent fileDownloadQuotaExceededEvent) {
        process(fileDownloadQuotaExceededEvent);
    }

    public void handle(FileDownloadStartedEvent fileDownloadStartedEvent) {
        process(fileDownloadStartedEvent);
    }

    public void handle(FileRenameEvent fileRenameEvent) {
        process(fileRenameEvent);
    }

    public void handle(FileTransferQuotaExceededEvent fileTransferQuotaExceededEvent) {
        process(fileTransferQuotaExceededEvent);
    }

    public void handle(FileUploadAbortedEvent fileUploadAbortedEvent) {
        process(fileUploadAbortedEvent);
    }

    public void handle(FileUploadEvent fileUploadEvent) {
        process(fileUploadEvent);
    }

    public void handle(FileUploadQuotaExceededEvent fileUploadQuotaExceededEvent) {
        process(fileUploadQuotaExceededEvent);
    }

    public void handle(FileUploadStartedEvent fileUploadStartedEvent) {
        process(fileUploadStartedEvent);
    }

    public void handle(GroupDeletedEvent groupDeletedEvent) {
        process(groupDeletedEvent);
    }

    public void handle(GroupUpdatedEvent groupUpdatedEvent) {
        process(groupUpdatedEvent);
    }

    public void handle(IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {
        process(ipAccessRulesUpdatedEvent);
    }

    public void handle(IPBlockedEvent ipBlockedEvent) {
        process(ipBlockedEvent);
    }

    // Registered through attach like the administrator and DLP handlers; the EventContext is not
    // used.
    public void handle(LogSearchCompletedEvent logSearchCompletedEvent, EventContext eventContext) {
        process(logSearchCompletedEvent);
    }

    public void handle(LogRotatedEvent logRotatedEvent) {
        process(logRotatedEvent);
    }

    public void handle(LogUpdatedEvent logUpdatedEvent) {
        process(logUpdatedEvent);
    }

    public void handle(ReplySentEvent replySentEvent) {
        process(replySentEvent);
    }

    public void handle(ReportCompletedEvent reportCompletedEvent) {
        process(reportCompletedEvent);
    }

    public void handle(ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        process(reverseProxyDeletedEvent);
    }

    public void handle(ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        process(reverseProxyUpdatedEvent);
    }

    public void handle(ServiceStartEvent serviceStartEvent) {
        process(serviceStartEvent);
    }

    public void handle(ServiceStopEvent serviceStopEvent) {
        process(serviceStopEvent);
    }

    // Binding TriggerErrorEvent lets triggers react to errors that fireTriggerErrorEvent reports
    // for other triggers.
    public void handle(TriggerErrorEvent triggerErrorEvent) {
        process(triggerErrorEvent);
    }

    public void handle(UserConnectEvent userConnectEvent) {
        process(userConnectEvent);
    }

    public void handle(UserDisconnectEvent userDisconnectEvent) {
        process(userDisconnectEvent);
    }

    public void handle(UserLoginEvent userLoginEvent) {
        process(userLoginEvent);
    }

    public void handle(UserLogoutEvent userLogoutEvent) {
        process(userLogoutEvent);
    }

    public void handle(UserPasswordChangedEvent userPasswordChangedEvent) {
        process(userPasswordChangedEvent);
    }

    public void handle(TagChangedEvent tagChangedEvent) {
        process(tagChangedEvent);
    }

    // Last of the EventContext-style handlers; like the others it ignores the context and
    // delegates to process.
    public void handle(DlpRuleMatchedEvent dlpRuleMatchedEvent, EventContext eventContext) {
        process(dlpRuleMatchedEvent);
    }

    // Starts the named current-time trigger, if one is configured.
    @Override
    public synchronized boolean handle(NameValueRequest request, EventContext eventContext) throws Request.RequestException {
        // A fresh CurrentTimeEvent is built only to supply the lookup class and the data for the
        // expression context; it is not fired to other handlers.
        CurrentTimeEvent event = new CurrentTimeEvent(context);
        // Matches by both event class and trigger name, so only a trigger configured for
        // CurrentTimeEvent with exactly this name can start.
        Trigger trigger = findTrigger(event.getClass(), request.getName());
        if (trigger == null) {
            // An unknown name is not an error here: the request still reports true and nothing is
            // submitted.
            return true;
        }
        try {
            // Unlike process, this path does not check isEnabled or the trigger expression before
            // building the entry.
            TriggerTask task = createTriggerTask(event, trigger);
            executorService.submit(task);
            return true;
        } catch (Exception e) {
            // Failures while building the task or submitting it are wrapped so the caller sees
            // which request failed.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public synchronized void handle(NamedValueRequest2 request, EventContext eventContext) throws Request.RequestException {
        // A missing key and a key mapped to null are treated the same way, both ending in the
        // exception below.
        String variableValue = this.globalVariables.get(request.getName());

        if (variableValue == null) {
            // The message is built by formatting the s8 template with the requested name.
            throw new Request.RequestException(request, String.format(TriggerService.s8, request.getName()));
        }

        request.setValue(variableValue);

    }

    // Builds a single-entry task for one named trigger; if createEntry fails, the entry list stays
    // empty and the task is still returned.
    private TriggerTask createTriggerTask(CurrentTimeEvent event, Trigger trigger) throws Exception {
        ExpressionContext expressionContext = createExpressionContext(event);
        List<Three<Trigger, List<Action>, TriggerState>> entries = CollectionTools.newLinkedList();
        createEntry(trigger, event, expressionContext, entries);
        return new TriggerTask(context, entries);
    }

    // Delegates to the manager; it holds the states recorded by createEntry through add and
    // addFailed.
    public TriggerState[] getTriggerStates() {
        return manager.getStates();
    }

    // Passes the value unchanged to the manager.
    public void cancelTrigger(long state) {
        manager.cancel(state);
    }

    // Joins the s10 to s15 label constants with the main fields and the superclass description;
    // logServiceStarted prints it at CONFIG level.
    public String toString() {
        return s14 + expressionContextFactory +
                s10 + valueFactory +
                s13 + executorService +
                s12 + Arrays.asList(triggers) +
                s15 + triggersMap +
                s11 + super.toString();
    }

    // Logs before attaching, so the start message precedes any trigger activity caused by events.
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    // Detaches first so no new events reach process while the stop is logged; tasks already
    // submitted keep running on the executor.
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    // Shutting down lets queued and running tasks finish but refuses new submissions.
    protected void actualDispose() {
        executorService.shutdown();
        logServiceDisposed();
    }

    // Single-argument event handlers use bind; the administrator, DLP and log-search handlers,
    // which take an EventContext, and both request handlers use attach with a cast that picks the
    // handler interface; every entry here needs a matching one in detach.
    protected void attach() {
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.bind(DirectoryMonitorFileAddedEvent.class, this);
        context.bind(DirectoryMonitorFileChangedEvent.class, this);
        context.bind(DirectoryMonitorFileDeletedEvent.class, this);
        context.bind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(FailoverSynchronizationEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileDownloadAbortedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDownloadQuotaExceededEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileTransferQuotaExceededEvent.class, this);
        context.bind(FileUploadAbortedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileUploadQuotaExceededEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(LogRotatedEvent.class, this);
        context.bind(LogUpdatedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(ReportCompletedEvent.class, this);
        context.bind(ReverseProxyUpdatedEvent.class, this);
        context.bind(ReverseProxyDeletedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(TriggerErrorEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(UserPasswordChangedEvent.class, this);
        context.bind(TagChangedEvent.class, this);
        // The casts select which registration overload is used, because this class is both an
        // EventHandler and a RequestHandler.
        context.attach((Event.EventHandler) this, AdministratorLoginEvent.class);
        context.attach((Event.EventHandler) this, AdministratorAddedEvent.class);
        context.attach((Event.EventHandler) this, AdministratorChangedEvent.class);
        context.attach((Event.EventHandler) this, AdministratorDeletedEvent.class);
        context.attach((Event.EventHandler) this, DlpRuleMatchedEvent.class);
        context.attach((Request.RequestHandler) this, NamedValueRequest2.class);
        context.attach((Event.EventHandler) this, LogSearchCompletedEvent.class);
        context.attach((Request.RequestHandler) this, NameValueRequest.class);

    }

    // Mirrors attach entry by entry; a type bound in attach but left out here would keep
    // delivering events after stop.
    protected void detach() {
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.unbind(DirectoryMonitorFileAddedEvent.class, this);
        context.unbind(DirectoryMonitorFileChangedEvent.class, this);
        context.unbind(DirectoryMonitorFileDeletedEvent.class, this);
        context.unbind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(FailoverSynchronizationEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileDownloadAbortedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDownloadQuotaExceededEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileTransferQuotaExceededEvent.class, this);
        context.unbind(FileUploadAbortedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileUploadQuotaExceededEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(LogRotatedEvent.class, this);
        context.unbind(LogUpdatedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(ReportCompletedEvent.class, this);
        context.unbind(ReverseProxyUpdatedEvent.class, this);
        context.unbind(ReverseProxyDeletedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(TriggerErrorEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(UserPasswordChangedEvent.class, this);
        context.unbind(TagChangedEvent.class, this);
        context.detach((Event.EventHandler) this, AdministratorLoginEvent.class);
        context.detach((Event.EventHandler) this, AdministratorAddedEvent.class);
        context.detach((Event.EventHandler) this, AdministratorChangedEvent.class);
        context.detach((Event.EventHandler) this, AdministratorDeletedEvent.class);
        context.detach((Event.EventHandler) this, DlpRuleMatchedEvent.class);
        context.detach((Request.RequestHandler) this, NamedValueRequest2.class);
        context.detach((Event.EventHandler) this, LogSearchCompletedEvent.class);
        context.detach((Request.RequestHandler) this, NameValueRequest.class);
    }

    // Groups triggers by event class while keeping configuration order within each group; for
    // triggers A on FileUploadEvent, B on UserLoginEvent and C on FileUploadEvent the map is
    // FileUploadEvent to [A, C] and UserLoginEvent to [B].
    private Map<Class, List<Trigger>> createTiggersMap() {
        Map<Class, List<Trigger>> triggersMap = CollectionTools.newMap();

        for (Trigger trigger : triggers) {
            List<Trigger> triggerList = triggersMap.get(trigger.getEventClass());

            // The first trigger for a class creates its list; later triggers for the same class
            // append to it, and the same trigger listed twice appears twice.
            if (triggerList == null) {
                triggerList = CollectionTools.newLinkedList();
                triggersMap.put(trigger.getEventClass(), triggerList);
            }
            triggerList.add(trigger);
        }
        return triggersMap;
    }

    // Synchronized so the executor cannot be swapped between building the task and submitting it.
    private synchronized void process(Object event) {
        // The lookup uses the exact runtime class, so a trigger configured for a supertype of the
        // event is not found here.
        List<Trigger> triggerList = triggersMap.get(event.getClass());

        // Events with no triggers return before any ExpressionContext is built.
        if (triggerList == null || triggerList.isEmpty()) {
            return;
        }

        try {
            // One task carries the entries of all matching triggers for this event; if every
            // trigger is disabled or its expression is not satisfied, the task is still submitted
            // with an empty entry list.
            TriggerTask task = createTriggerTask(event, triggerList);

            executorService.submit(task);
        } catch (Exception e) {
            // Covers failures in building the expression context, in evaluating any trigger
            // expression, and a rejected submit; in each case no trigger runs for this event and
            // the error is only logged.
            logErrorStartingTriggers(e);
        }
    }

    // Shared by process; the task receives the service context and the prepared entries.
    private TriggerTask createTriggerTask(Object event, List<Trigger> triggerList) throws Exception {
        List<Three<Trigger, List<Action>, TriggerState>> entries = createEntries(event, triggerList);
        return new TriggerTask(context, entries);
    }

    // The expression context is built once and reused for every trigger in the list, so all
    // triggers for one event see the same values.
    private List<Three<Trigger, List<Action>, TriggerState>> createEntries(Object event, List<Trigger> triggerList) throws Exception {
        ExpressionContext expressionContext = createExpressionContext(event);
        List<Three<Trigger, List<Action>, TriggerState>> entries = CollectionTools.newLinkedList();

        for (Trigger trigger : triggerList) {
            // Triggers that fail this check get no entry and no manager record.
            if (isStartable(trigger, expressionContext)) {
                createEntry(trigger, event, expressionContext, entries);
            }
        }
        return entries;
    }

    private boolean isStartable(Trigger trigger, ExpressionContext expressionContext) {
        // The && means a disabled trigger's expression is never evaluated.
        return trigger.isEnabled() && triggerExpressionSatisfied(trigger, expressionContext);
    }

    private ExpressionContext createExpressionContext(Object event) throws Exception {
        return expressionContextFactory.create(event);
    }

    private boolean triggerExpressionSatisfied(Trigger trigger, ExpressionContext expressionContext) {
        Object result = trigger.getExpression().evaluate(expressionContext);
        // Only Boolean.TRUE starts the trigger; null, Boolean.FALSE or a String such as "true" all
        // count as not satisfied.
        return Boolean.TRUE.equals(result);
    }

    private void createEntry(Trigger trigger, Object event,
                             ExpressionContext expressionContext, List<Three<Trigger,
            List<Action>, TriggerState>> entries) {
        List<Action> actionList = CollectionTools.newLinkedList();
        // Holds the class name of the action being built, so an error report names the action that
        // failed; it stays empty if the failure comes before the first action class is read.
        String actionClassName = "";

        try {
            for (ActionContext actionContext : trigger.getContexts()) {
                actionClassName = actionContext.getActionClass().getName();
                // Every action is told whether logging is allowed for this event type.
                Action action = createAction(actionContext, expressionContext, isLoggableEvent(event));

                actionList.add(action);
            }
            // The entry is added only after all actions were built; the manager state is created
            // with the action count, for example 3 for a trigger with three action contexts.
            entries.add(Three.three(trigger, actionList, manager.add(trigger, event, actionList.size())));
        } catch (Exception e) {
            // Any failing action discards the whole trigger for this event: none of its actions
            // run, the failure is recorded in the manager, and an error event may be fired.
            manager.addFailed(trigger, event);
            // The s5 constant is used as the error message for all action-creation failures.
            fireTriggerErrorEvent(trigger, actionClassName, s5, e);
            logErrorCreatingActions(e);
        }
    }

    // Only LogUpdatedEvent turns action logging off; every other event leaves each action's own
    // setting in place.
    private boolean isLoggableEvent(Object event) {
        if (event instanceof LogUpdatedEvent) {
            return false;
        } else {
            return true;
        }
    }

    private Action createAction(ActionContext actionContext,
                                ExpressionContext expressionContext, boolean allowLog) throws Exception {
        Class actionClass = actionContext.getActionClass();

        // Class.newInstance needs an accessible no-argument constructor; otherwise it throws and
        // createEntry treats the trigger as failed.
        Action action = (Action) actionClass.newInstance();
        // Parameters are applied in the order getParameters returns them; a parameter without a
        // matching setter stops the whole action with an exception.
        for (String propertyName : actionContext.getParameters()) {
            Method propertyMethod = getPropertySetter(actionClass, propertyName);
            String propertyValue = actionContext.getParameter(propertyName);
            Object propertyArgument = createArgument(propertyName, propertyMethod, propertyValue, expressionContext);

            propertyMethod.invoke(action, propertyArgument);
        }
        // This can only switch logging off: an action that does not log keeps not logging even
        // when allowLog is true.
        action.setLogAction(action.isLogAction() && allowLog);
        // The action receives the event data as a map from the same ExpressionContext used to
        // evaluate its parameters.
        action.setEventContext(expressionContext.asMap());
        action.setOperationService(operationService);
        return action;
    }

    private Method getPropertySetter(Class actionClass, final String propertyName) throws Exception {
        // Looks for a public method named s3 followed by the property name and taking one
        // argument; if several methods match, which one is returned is up to MethodFinder.
        Method method = MethodFinder.find(actionClass, getMethodPredicate(propertyName));

        assertMethodFound(method, propertyName, actionClass);
        return method;
    }

    private UnaryPredicate<Method> getMethodPredicate(final String propertyName) {
        return new IsPublicMethod()
                .and(new MethodNameEquals(s3 + propertyName))
                .and(new MethodParameterCountEqual(1));
    }

    // Turns a missing setter into an exception whose s2 message carries the method name tried and
    // the action's simple class name.
    private void assertMethodFound(Method method, String propertyName, Class actionClass) throws Exception {
        if (method == null) {
            throw new Exception(String.format(
                    s2, s3 + propertyName, actionClass.getSimpleName()
            ));
        }
    }

    private Object createArgument(String propertyName, Method propertyMethod, String propertyValue, ExpressionContext expressionContext) throws Exception {
        // Password-like properties keep their literal text and are never parsed as expressions;
        // all other values go through evaluateExpression.
        String value = isPasswordProperty(propertyName) ? propertyValue : evaluateExpression(propertyValue, expressionContext);

        // The setter's single parameter type tells the ValueFactory what to convert the string
        // into.
        return valueFactory.create(propertyMethod.getParameterTypes()[0], value);
    }

    private boolean isPasswordProperty(String propertyName) {
        // The check upper-cases the property name before looking for s7, so it ignores case in the
        // name.
        return propertyName.toUpperCase().contains(s7);
    }

    private String evaluateExpression(String propertyValue, ExpressionContext expressionContext) {
        // A null parameter value passes through as null without parsing; the ValueFactory then
        // receives null.
        if (propertyValue == null) {
            return null;
        }
        // Each value is parsed anew on every call, so the same configured text is parsed again for
        // each event.
        return ExpressionParser.parse(propertyValue).evaluate(expressionContext).toString();
    }

    // Returns the first trigger in configuration order whose name equals the given one, or null
    // when the class has no triggers or none match.
    private Trigger findTrigger(Class aClass, final String triggerName) {
        List<Trigger> list = triggersMap.get(aClass);

        if (list == null || list.isEmpty()) {
            return null;
        }

        return Algorithms.find(list, new UnaryPredicate<Trigger>() {
            public boolean evaluate(Trigger trigger) {
                // Name comparison is exact and case-sensitive.
                return trigger.getName().equals(triggerName);
            }
        });
    }

    private void fireTriggerErrorEvent(Trigger trigger, String actionClassName, String errorMessage, Throwable throwable) {
        // The trigger's own setting decides whether its failures are announced; otherwise they are
        // only logged.
        if (trigger.getAllowErrorEvent()) {
            // Only the throwable's toString is passed on, not the throwable itself.
            new TriggerErrorEvent(context, trigger.getName(), actionClassName, errorMessage, throwable.toString()).fire();
        }
    }

    private void logServiceCreated() {
        // Each logging helper checks the level first, so String.format and toString run only when
        // the message will actually be written.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, s4);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(s9, context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // At CONFIG level the full toString of the service is logged, including the trigger
            // list and the map.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(s1, context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, s6);
        }
    }

    // Used by process when no task could be built or submitted for an event.
    private void logErrorStartingTriggers(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, s0, e);
        }
    }

    // Used by createEntry when the actions of one trigger could not be built.
    private void logErrorCreatingActions(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, s17, e);
        }
    }

    // These constants are built at class load by the two helpers below, before any instance
    // exists; they serve as log messages, format templates, toString labels, the setter prefix s3,
    // the password marker s7 and the logger name s16.
    private static final String s0 = decodeString(stringToChars(""));
    private static final String s1 = decodeString(stringToChars(""));
    private static final String s2 = decodeString(stringToChars(""));
    private static final String s3 = decodeString(stringToChars(""));
    private static final String s4 = decodeString(stringToChars(""));

    private static final String s5 = decodeString(stringToChars(""));
    private static final String s6 = decodeString(stringToChars(""));
    private static final String s7 = decodeString(stringToChars(""));
    private static final String s8 = decodeString(stringToChars(""));
    private static final String s9 = decodeString(stringToChars(""));
    private static final String s10 = decodeString(stringToChars(""));
    private static final String s11 = decodeString(stringToChars(""));
    private static final String s12 = decodeString(stringToChars(""));
    private static final String s13 = decodeString(stringToChars(""));
    private static final String s14 = decodeString(stringToChars(""));
    private static final String s15 = decodeString(stringToChars(""));
    private static final String s16 = decodeString(stringToChars(""));
    private static final String s17 = decodeString(stringToChars(""));

    // A one-character input has its single character XORed with 7 before decodeString applies its
    // own key; inputs of any other length pass through unchanged.
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 7;
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants with a repeating 5-value key.
    private static String decodeString(char[] chars) {
        // The key position is the character index modulo 5, so the sixth character uses the same
        // key value as the first.
        for (int length = chars.length, i = 0; length > i; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '0';
                case 1 -> 'K';
                case 2 -> 'v';
                case 3 -> '.';
                default -> 7;
            };
        }
        // The result is interned, so equal constants share one String instance.
        return new String(chars).intern();
    }
}
