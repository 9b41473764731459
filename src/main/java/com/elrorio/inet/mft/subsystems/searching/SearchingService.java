/*
 * Keeps a search index in step with accounts, groups and files, and answers search and term
 * queries against it. On start it loads its configuration, builds a thread pool and attaches
 * request and domain event handlers to the service context. A domain-created event then binds
 * per-domain account, group and file events, whose handlers queue index updates and removals as
 * tasks on the pool. Query handlers instead call the index directly on the caller's thread. A
 * configuration request writes the file first, then rebuilds the pool and periodic indexing and
 * posts a change event.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.SearchingServiceRequestHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.EmptyRequest2;
import com.elrorio.inet.mft.EmptyRequestHandler2;
import com.elrorio.inet.mft.GroupQueryRequest;
import com.elrorio.inet.mft.GroupQueryRequestHandler;
import com.elrorio.inet.mft.SearchingConfigurationRequest;
import com.elrorio.inet.mft.SearchingConfigurationRequestHandler;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.NamedCounterMapRequest;
import com.elrorio.inet.mft.DescriptorHandler;
import com.elrorio.inet.mft.AccountRequest4;
import com.elrorio.inet.mft.ClientRequestHandler;
import com.elrorio.inet.mft.SearchingServiceRequest;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class implements every handler interface itself. One instance is therefore attached to the
 * service context and bound to each domain context, and the casts in attachHandlers choose between
 * RequestHandler and EventHandler registration.
 */
public class SearchingService extends AbstractService<EventContext> implements SearchingConfigurationRequestHandler, SearchingServiceRequestHandler, EmptyRequestHandler2, GroupQueryRequestHandler, ClientRequestHandler, DescriptorHandler, DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, AccountUpdatedEvent.Handler, AccountDeletedEvent.Handler, GroupUpdatedEvent.Handler, GroupDeletedEvent.Handler, FileUploadEvent.Handler, FileDeleteEvent.Handler, FileRenameEvent.Handler, DirectoryDeleteEvent.Handler {

    /**
     * Read once in actualStart and written on every accepted configuration request.
     */
    private final DataFile<SearchingServiceConfiguration> configurationFile;
    /**
     * Used whenever reading the configuration file throws.
     */
    private final SearchingServiceConfiguration defaultConfiguration;
    /**
     * Shared by the query handlers, which call it directly, and by the queued tasks, each of which
     * receives this service.
     */
    final SearchIndex index;

    final Logger logger;
    /**
     * Null until actualStart calls createExecutor, and replaced with a new pool on each
     * configuration change.
     */
    private ThreadPoolExecutor executor;
    /**
     * Null until actualStart loads it, so the event handlers that test its flags rely on the
     * service having been started.
     */
    private SearchingServiceConfiguration configuration;
    /**
     * At most one timer task is held, because scheduleIndexing always cancels the previous one
     * first.
     */
    private TimerTask indexingTask;
    /**
     * Set only after a full start. It decides whether actualStop detaches all handlers or only the
     * configuration ones, and whether a configuration change reschedules indexing.
     */
    private boolean running;
    /**
     * Static and shared by all instances. The handlers that test it copy it into a local once per
     * call.
     */
    public static boolean testMode;
    /**
     * Filled once at class load through str. Entries are used by index as log texts, the logger
     * name, the pool thread name and toString pieces.
     */
    private static final String[] STRINGS = {str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str(""),
            str("")};

    /**
     * Each argument is checked for null before it is stored. logConfiguration runs at the end,
     * while configuration is still null, so the CONFIG line shows it unset.
     */
    public SearchingService(DataFile<SearchingServiceConfiguration> configurationFile, SearchingServiceConfiguration defaultConfiguration, SearchIndex index) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(index);
        this.index = index;
        logger = Logger.getLogger(STRINGS[24]);
        logConfiguration();
    }

    /**
     * Hands out the current configuration under the instance lock; this is null before start has
     * loaded it.
     */
    public synchronized void handle(SearchingConfigurationRequest request, EventContext context) throws Request.RequestException {
        request.setSearchingConfiguration(configuration);
    }

    /**
     * Order matters here: log, persist, adopt, rebuild the pool, reschedule, then notify. A
     * failure at any step surfaces as a RequestException.
     */
    public synchronized void process(SearchingServiceRequest request, EventContext context) throws Request.RequestException {
        SearchingServiceConfiguration newConfiguration = request.getSearchingServiceConfiguration();
        logConfigurationChange(newConfiguration);

        try {
            // The configuration is written before it is adopted. If the write throws, the old
            // configuration stays in place.
            saveConfiguration(newConfiguration);
            configuration = newConfiguration;

            // The pool is rebuilt so that its maximum thread count follows the new configuration.
            createExecutor();
            // Indexing is rescheduled only once the service is running; before that, actualStart
            // schedules it itself.
            if (running) {
                scheduleIndexing();
            }
            // this.context is the service's own context, not the context parameter.
            this.context.post(new SearchingServiceConfigurationChangedEvent(configuration));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Queues a full reindex and returns at once, without waiting for it.
     */
    public void visitEmptyRequest(EmptyRequest2 request, EventContext context) throws Request.RequestException {
        logReindexRequest();

        submit(new IndexAllTask(this));
    }

    /**
     * Searches the index under the request's own key, then under one FileLocator per group, and
     * merges every hit into the first result.
     */
    public void handle(GroupQueryRequest request, EventContext context) throws Request.RequestException {
        final boolean testMode = SearchingService.testMode;

        logSearchRequest(request);
        try {
            ResourceKey key = new ResourceKey(request.getName(), request.getDescription());
            // The collection returned here is later extended with addAll, so index.search has to
            // return a modifiable collection.
            Collection names = index.search(key, request.getQuery());
            for (Group group : request.getGroups()) {
                FileLocator groupLocator = new FileLocator(request.getName(), group.getName());
                names.addAll(index.search(groupLocator, request.getQuery()));

                // In test mode only the first group's locator is searched.
                if (testMode) {
                    break;
                }
            }
            request.setNames(names);
        } catch (Throwable t) {
            // Any Throwable, including runtime errors, reaches the caller as a RequestException.
            throw new Request.RequestException(request, t);
        }
    }

    /**
     * Looks up the index terms stored for the account's key within the request's store, on the
     * caller's thread.
     */
    public void handle(AccountRequest4 request, EventContext context) throws Request.RequestException {
        try {
            ResourceKey key = new ResourceKey(request.getName(), request.getAccount().getLogin());
            request.setSelectors(index.getTerms(key, request.getStore()));
        } catch (Throwable t) {
            throw new Request.RequestException(request, t);
        }
    }

    public void handle(NamedCounterMapRequest request, EventContext context) throws Request.RequestException {
        try {
            ResourceKey key = new ResourceKey(request.getName(), request.getCategory());
            request.addCounters(index.getTermCounts(key));
        } catch (IndexException e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Binds eight event types on the new domain's context so that its events reach this service.
     * DomainDeletedEvent unbinds the same eight, and the two lists must stay in step.
     */
    public synchronized void handle(DomainCreatedEvent event, EventContext context) {
        EventContext domain = event.getDomain();
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.bind(GroupUpdatedEvent.class, this);
        domain.bind(GroupDeletedEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
        domain.bind(FileDeleteEvent.class, this);
        domain.bind(FileRenameEvent.class, this);
        domain.bind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Unbinds the domain's events before queueing a ProcessTask for the whole domain's
     * FolderLocator, so no further per-domain event from it arrives here.
     */
    public synchronized void handle(DomainDeletedEvent event, EventContext context) {
        final boolean testMode = SearchingService.testMode;

        EventContext domain = event.getDomain();
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);
        domain.unbind(GroupUpdatedEvent.class, this);
        domain.unbind(GroupDeletedEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
        domain.unbind(FileDeleteEvent.class, this);
        domain.unbind(FileRenameEvent.class, this);
        domain.unbind(DirectoryDeleteEvent.class, this);

        logDomainRemoved(domain.getName());

        submit(new ProcessTask(this, new FolderLocator(domain.getName())));

        // In test mode each domain deletion toggles the static AbstractEvent.flipped.
        if (testMode) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void handle(AccountUpdatedEvent event) {
        // Both conditions must hold. For example, with the flag on but no account path change, no
        // task is queued.
        if (!configuration.isUpdateAccountIndexUponUpdating() || !event.accountsPathsChanged()) {
            return;
        }

        logAccountIndexing(event.getDomainName(), event.getLogin());
        try {
            AccountIndexer indexer = new AccountIndexer(this, event.getDomainName(), new ResourceCollector(event.getContext()));
            Account account = event.getAccount();
            submit(new AccountEvaluationTask(this, indexer, account));
        } catch (Throwable e) {
            logAccountIndexFailure(e, event.getDomainName(), event.getLogin());
        }
    }

    /**
     * No configuration flag is checked; every account deletion queues a ProcessTask keyed by
     * domain and login.
     */
    public void handle(AccountDeletedEvent event) {
        logAccountDeleted(event.getDomainName(), event.getLogin());

        submit(new ProcessTask(this, new ResourceKey(event.getDomainName(), event.getLogin())));
    }

    /**
     * Re-evaluation is queued only when group indexing on update is enabled; failures are logged,
     * not rethrown.
     */
    public void handle(GroupUpdatedEvent event) {
        if (!configuration.isUpdateGroupIndexUponUpdating()) {
            return;
        }

        logGroupIndexing(event.getDomainName(), event.getGroupName());
        try {
            ResourceVisitor indexer = new ResourceVisitor(this, event.getDomainName(), "", new ResourceCollector(event.getContext()));
            Group group = event.getGroup();
            submit(new GroupEvaluationTask(this, indexer, group));
        } catch (Throwable e) {
            logGroupIndexFailure(e, event.getDomainName(), event.getGroupName());
        }
    }

    /**
     * Every group deletion queues a ProcessTask for the group's FileLocator, regardless of
     * configuration.
     */
    public void handle(GroupDeletedEvent event) {
        logGroupDeleted(event.getDomainName(), event.getGroupName());

        submit(new ProcessTask(this, new FileLocator(event.getDomainName(), event.getGroupName())));
    }

    /**
     * Two checks gate the upload: the configuration flag first, then whether the file is
     * indexable. Only then is a SearchTask queued.
     */
    public void handle(FileUploadEvent event) {
        if (!configuration.isUpdateFileIndexUponUpload()) {
            return;
        }

        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();

        if (!file.isIndexable()) {
            return;
        }

        logFileUploaded(event.getContext().getName(), event.getUsername(), file);
        submit(new SearchTask(this, context, account, file, new ResourceCollector(context, false)));
    }

    /**
     * No configuration flag is checked. removeFileFromIndex itself skips files that are not
     * indexable and events without an account.
     */
    public void handle(FileDeleteEvent event) {
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();
        try {
            removeFileFromIndex(file, account, context);
        } catch (Throwable e) {
            logFileIndexFailure(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * The old path is removed if it is indexable, and the destination is queued for indexing if it
     * is indexable. For example, renaming to a non-indexable name only removes the entry. A null
     * account ends the handler before logging.
     */
    public void handle(FileRenameEvent event) {
        if (!configuration.isUpdateFileIndexUponRename()) {
            return;
        }

        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        VirtualFile destination = event.getDestination();
        Account account = event.getAccount();

        if (account == null) {
            return;
        }

        logFileRenamed(context.getName(), account.getLogin(), file);
        try {
            if (file.isIndexable()) {
                removeFileFromIndex(file, account, context);
            }

            if (destination.isIndexable()) {
                submit(new SearchTask(this, context, account, destination, new ResourceCollector(context, false)));
            }
        } catch (Throwable e) {
            logFileRenameFailure(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Handled the same way as a file deletion, with the directory passed as the file.
     */
    public void handle(DirectoryDeleteEvent event) {
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();
        try {
            removeFileFromIndex(file, account, context);
        } catch (Throwable e) {
            logFileIndexFailure(e, context.getName(), account.getLogin(), file);
        }
    }

    public synchronized SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Both pool statistics need the executor that actualStart creates.
     */
    public synchronized int getActiveCount() {
        return executor.getActiveCount();
    }

    public synchronized long getQueueSize() {
        return executor.getQueue().size();
    }

    /**
     * Checks the index synchronously under the domain and login key.
     */
    public boolean isIndexed(String domainName, String login, VirtualFile file) throws Exception {
        ResourceKey key = new ResourceKey(domainName, login);
        return index.contains(key, file);
    }

    /**
     * Runs the SearchTask on the calling thread and blocks until it finishes, unlike the upload
     * handler, which queues it.
     */
    public void indexFile(EventContext context, Account account, VirtualFile file) {
        logFileUploaded(context.getName(), account.getUsername(), file);
        new SearchTask(this, context, account, file, new ResourceCollector(context, false)).run();
    }

    /**
     * Passes the term and value to index.updateTerm under the domain and login key and returns its
     * result.
     */
    public boolean search(String domainName, String login, String term, String value) throws Exception {
        ResourceKey key = new ResourceKey(domainName, login);
        return index.updateTerm(key, term, value);
    }

    /**
     * Stores the file with the given selectors under the account's domain and login key.
     */
    public void updateIndex(String domainName, Account account, VirtualFile file, Set<String> selectors) throws Exception {
        ResourceKey key = new ResourceKey(domainName, account.getLogin());
        index.indexWithTerms(key, file, selectors);
    }

    @Override
    public String toString() {
        // Concatenates the fields with entries from STRINGS; configuration may be null here.
        return STRINGS[6] + configurationFile + STRINGS[4] + defaultConfiguration + STRINGS[5] + configuration + STRINGS[7] + index + '}';
    }

    /**
     * Order matters: the configuration must be loaded before the pool is sized, and handlers are
     * attached only after running is set.
     */
    @Override
    protected void actualStart() throws Exception {
        try {
            loadConfiguration();
            createExecutor();

            context.post(new ClassRequest(getClass()));

            running = true;
            logStarted();

            attachHandlers();
            scheduleIndexing();
        } catch (Request.RequestException e) {
            logRequestFailure();

            attachConfigurationHandlers();
        }
    }

    @Override
    protected void actualStop() {
        // After a full start, all handlers are detached, the timer is cancelled and the pool is
        // shut down. After a failed start, only the configuration handlers were attached, so only
        // they are detached.
        if (running) {
            running = false;

            detachHandlers();
            cancelIndexing();
            // shutdown stops new submissions but lets queued tasks finish, and it does not wait
            // for them.
            executor.shutdown();

            if (testMode) {
                detachConfigurationHandlers();
            }
        } else {
            detachConfigurationHandlers();
        }

        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Attaches the configuration handlers plus the query and domain lifecycle handlers;
     * detachHandlers removes the same set.
     */
    private void attachHandlers() {
        attachConfigurationHandlers();
        context.attach((Request.RequestHandler) this, EmptyRequest2.class);
        context.attach((Request.RequestHandler) this, GroupQueryRequest.class);
        context.attach((Request.RequestHandler) this, AccountRequest4.class);
        context.attach((Request.RequestHandler) this, NamedCounterMapRequest.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
    }

    private void attachConfigurationHandlers() {
        context.attach((Request.RequestHandler) this, SearchingConfigurationRequest.class);
        context.attach((Request.RequestHandler) this, SearchingServiceRequest.class);
    }

    private void detachHandlers() {
        detachConfigurationHandlers();

        context.detach((Request.RequestHandler) this, EmptyRequest2.class);
        context.detach((Request.RequestHandler) this, GroupQueryRequest.class);
        context.detach((Request.RequestHandler) this, AccountRequest4.class);
        context.detach((Request.RequestHandler) this, NamedCounterMapRequest.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
    }

    private void detachConfigurationHandlers() {
        context.detach((Request.RequestHandler) this, SearchingConfigurationRequest.class);
        context.detach((Request.RequestHandler) this, SearchingServiceRequest.class);
    }

    /**
     * Any Throwable from reading falls back to the default configuration, with a warning logged.
     */
    private void loadConfiguration() {
        if (!configurationFile.readAllowed()) {
            logDefaultConfigurationUse();
            configuration = defaultConfiguration;
        }

        try {
            configuration = configurationFile.read();
        } catch (Throwable e) {
            logReadFailure(e);
            configuration = defaultConfiguration;
        }
    }

    private void saveConfiguration(SearchingServiceConfiguration newConfiguration) throws Exception {
        configurationFile.write(newConfiguration);
    }

    private void createExecutor() {
        ThreadFactory factory = NamedThreadFactory.daemonsFactory(STRINGS[2]);
        // Uses daemon threads, so the pool does not keep the JVM alive. It has one core thread, a
        // configured maximum and a 60-second idle timeout.
        executor = new ThreadPoolExecutor(1, configuration.getMaxThreadCount(), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
    }

    /**
     * Synchronized so that it uses the executor most recently installed by the synchronized
     * process method.
     */
    private synchronized void submit(Runnable task) {
        executor.submit(task);
    }

    /**
     * A null period means no periodic indexing; any earlier timer task is cancelled either way.
     */
    private void scheduleIndexing() {
        cancelIndexing();
        Long indexingPeriod = configuration.getIndexingPeriod();
        if (indexingPeriod != null) {
            indexingTask = new IndexingTimerTask(this, indexingPeriod);
        }
    }

    /**
     * Clearing the field keeps a second call from cancelling the same task again.
     */
    private void cancelIndexing() {
        if (indexingTask != null) {
            indexingTask.cancel();
            indexingTask = null;
        }
    }

    /**
     * Skips files that are not indexable and events without an account. Otherwise it queues an
     * IndexTask keyed by the context's name and the account's login.
     */
    private void removeFileFromIndex(VirtualFile file, Account account, EventContext context) throws Exception {
        if (!file.isIndexable() || account == null) {
            return;
        }

        logFileDeleted(context.getName(), account.getLogin(), file);
        submit(new IndexTask(this, new ResourceKey(context.getName(), account.getLogin()), file));
    }

    /**
     * Called from the constructor, so the CONFIG line goes through toString before start.
     */
    private void logConfiguration() {
        // Every log helper below checks isLoggable first, so messages are formatted only when that
        // level is enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[28]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[21]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, STRINGS[22] + configuration);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[27]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[23]);
        }
    }

    private void logRequestFailure() {
        if (logger.isLoggable(Level.CONFIG)) {
            // The format string gets no arguments, so only its own format specifiers are
            // processed.
            String message = String.format(STRINGS[12]);
            logger.log(Level.CONFIG, message);
        }
    }

    private void logDefaultConfigurationUse() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, STRINGS[14]);
        }
    }

    private void logReadFailure(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[1], t);
        }
    }

    private void logDomainRemoved(String name) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[11], name));
        }
    }

    private void logConfigurationChange(SearchingServiceConfiguration configuration) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, STRINGS[16] + configuration);
        }
    }

    private void logAccountIndexing(String domainName, String login) {
        if (logger.isLoggable(Level.FINE)) {
            // The format string receives the login first and the domain second.
            String message = String.format(STRINGS[26], login, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logAccountIndexFailure(Throwable t, String domainName, String login) {
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(STRINGS[0], login, domainName);
            logger.log(Level.WARNING, message, t);
        }
    }

    private void logAccountDeleted(String domainName, String login) {
        if (logger.isLoggable(Level.FINE)) {
            String message = String.format(STRINGS[19], login, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logGroupIndexing(String domainName, String groupName) {
        if (logger.isLoggable(Level.FINE)) {
            // The format string receives the group name first and the domain second.
            String message = String.format(STRINGS[9], groupName, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logGroupIndexFailure(Throwable t, String domainName, String groupName) {
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(STRINGS[3], groupName, domainName);
            logger.log(Level.WARNING, message, t);
        }
    }

    private void logGroupDeleted(String domainName, String groupName) {
        if (logger.isLoggable(Level.FINE)) {
            String message = String.format(STRINGS[20], groupName, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logFileUploaded(String domainName, String user, VirtualFile file) {
        if (logger.isLoggable(Level.FINE)) {
            // The format string receives the file path, then the user, then the domain. The other
            // file helpers use the same order.
            String message = String.format(STRINGS[18], file.getPath(), user, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logFileDeleted(String domainName, String user, VirtualFile file) {
        if (logger.isLoggable(Level.FINE)) {
            String message = String.format(STRINGS[10], file.getPath(), user, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logFileIndexFailure(Throwable t, String domainName, String user, VirtualFile file) {
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(STRINGS[13], file.getPath(), user, domainName);
            logger.log(Level.WARNING, message, t);
        }
    }

    private void logFileRenamed(String domainName, String user, VirtualFile file) {
        if (logger.isLoggable(Level.FINE)) {
            String message = String.format(STRINGS[15], file.getPath(), user, domainName);
            logger.log(Level.FINE, message);
        }
    }

    private void logFileRenameFailure(Throwable t, String domainName, String user, VirtualFile file) {
        if (logger.isLoggable(Level.WARNING)) {
            String message = String.format(STRINGS[17], file.getPath(), user, domainName);
            logger.log(Level.WARNING, message, t);
        }
    }

    private void logReindexRequest() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, STRINGS[25]);
        }
    }

    private void logSearchRequest(GroupQueryRequest request) {
        if (logger.isLoggable(Level.FINER)) {
            // The format string receives the description, then the name, then the query.
            String message = String.format(STRINGS[8], request.getDescription(), request.getName(), request.getQuery());
            logger.log(Level.FINER, message);
        }
    }

    /**
     * Only a one-character string gets its character XORed with 0x60; longer or empty strings are
     * returned as their plain characters.
     */
    private static char[] toCharArray(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '\u0060');
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] cc) {
        char[] enc = cc;
        // dec and enc are the same array, so the input characters are overwritten in place before
        // the result is built and interned.
        char[] dec = enc;
        int l = enc.length;
        int i = 0;
        int key;
        while (l > i) {
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 96;
            }
            dec[i] = (char) (enc[i] ^ key);
            i = (i + 1);
        }
        return new String(dec).intern();
    }

    /**
     * Combines the two steps: toCharArray first, then decode, which yields an interned String.
     */
    private static String str(String p0) {
        return decode(toCharArray(p0));
    }
}
