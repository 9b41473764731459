/*
 * Pushes the local server's state to a remote Manager for failover. When failover is enabled, it
 * opens the Manager with the stored settings, starts the heartbeat, creates a single-thread
 * executor and subscribes to server-wide change events. Each change handler only queues a task, so
 * updates reach the manager one at a time in arrival order. Domain-level events are bound to each
 * domain when a DomainCreatedEvent arrives and are unbound when the domain is deleted. A
 * TransportRequest, refused while failover is enabled, instead opens the manager at the request's
 * address and pushes the full state: drivers, keys, service settings and the domains with their
 * services, groups and accounts.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DocumentViewerConfigurationUpdateRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.FailoverConfigurationRequest;
import com.elrorio.inet.mft.FailoverConfigurationRequest2;
import com.elrorio.inet.mft.FailoverConfigurationRequestHandler2;
import com.elrorio.inet.mft.FailoverConfigurationRequestHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.KeystoreRequest2;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.ManagementAccessRequest;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.SearchingConfigurationRequest;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.ServiceRequestHandler2;
import com.elrorio.inet.mft.StringArrayRequest;
import com.elrorio.inet.mft.TransportRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;
import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;
import com.elrorio.inet.mft.events.DBDriversChangedEvent;
import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;
import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;
import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves three request types for as long as the service is started. The change-event handlers are
 * attached only between startServices and stopServices. The domain-scoped handlers are bound to
 * each domain separately.
 */
public class FailoverService extends AbstractService<EventContext>
									implements  
											FailoverConfigurationRequestHandler2,
									        FailoverConfigurationRequestHandler,
									        ServiceRequestHandler2,
									        DBDriversChangedEvent.Handler,
									        KeystoreChangedEvent.Handler,
									        PgpKeystoreChangedEvent.Handler,
									        SearchingServiceConfigurationChangedEvent.Handler,
									        DocumentViewerConfigurationChangedEvent.Handler,
									        ManagementAccessServiceConfigurationChangedEvent.Handler,
									        EmailServiceConfigurationChangedEvent.Handler,
									        WebServiceConfigurationChangedEvent.Handler,
									        DomainCreatedEvent.Handler,
									        DomainDeletedEvent.Handler,
									        DomainDescriptionChangedEvent.Handler,
									        ServiceAddedEvent.Handler,
									        ServiceDeletedEvent.Handler,
									        ServiceConfigurationChangedEvent.Handler,
									        IPAccessRulesUpdatedEvent.Handler,
									        AccountUpdatedEvent.Handler,
									        AccountDeletedEvent.Handler,
									        AccountTemplateAddedEvent.Handler,
									        AccountTemplateDeletedEvent.Handler,
									        GroupUpdatedEvent.Handler,
									        GroupDeletedEvent.Handler,
									        DirectoryMonitorUpdatedEvent.Handler,
									        DirectoryMonitorDeletedEvent.Handler,
									        ReverseProxyUpdatedEvent.Handler,
									        ReverseProxyDeletedEvent.Handler,
									        TradingPartnerUpdatedEvent.Handler,
									        TradingPartnerDeletedEvent.Handler,
									        DropZoneUpdatedEvent.Handler,
									        DropZoneDeletedEvent.Handler { 
	
	// Persists the failover configuration. It is written when a configuration arrives by request
	// and when a failed start switches the feature off.
	private final DataFile<FailoverServiceConfiguration> configStore;
	// Fallback returned by loadConfiguration when the store refuses reading or the read throws
	// IOException. The same instance is then held in configuration, so setEnabled(false) after a
	// failed start changes this object too.
	private final FailoverServiceConfiguration defaultConfiguration;
	// Client for the remote side. startServices opens it with the stored settings; the
	// TransportRequest handler opens it with the request's settings and closes it when done.
	final Manager manager;
	// Started against the manager only after the manager has opened, and stopped together with the
	// other services.
	private final HeartBeat heartBeat;
	private final Logger logger;

	// Current configuration. It is set at start and replaced by a FailoverConfigurationRequest,
	// but only after the store write succeeds.
	FailoverServiceConfiguration configuration;
	// Single-thread daemon executor, created anew on each startServices, so queued tasks run one
	// after another in submission order. stopServices shuts it down.
	private ExecutorService executor;

    // Static flag toggled by the constructor and by the transfer handler. While it is true, the
    // loops in this class stop after their first element and the configuration handler does not
    // return early.
    public static boolean singleRun;

    // Fixed texts looked up by index: the logger name (7), the executor thread name (14), the
    // synchronization event text (4) and one message per log helper. Each entry passes through
    // toXorChars and then fromXorChars once, when the class loads.
    private static final String[] messages = {/*0*/fromXorChars(toXorChars(
											"")), /*1*/
													fromXorChars(
															toXorChars(
																	"")), /*2*/
													fromXorChars(
															toXorChars(
																	"")), /*3*/
													fromXorChars(
															toXorChars(
																	"")), /*4*/
													fromXorChars(
															toXorChars(
																	"")), /*5*/
													fromXorChars(
															toXorChars(
																	"")), /*6*/
													fromXorChars(
															toXorChars(
																	"")), /*7*/
													fromXorChars(
															toXorChars(
																	"")), /*8*/
													fromXorChars(toXorChars(
													"")), /*9*/
													fromXorChars(toXorChars(
													"")), /*10*/
													fromXorChars(toXorChars(
													"")), /*11*/
													fromXorChars(toXorChars(
													"")), /*12*/
													fromXorChars(toXorChars(
													"")), /*13*/
													fromXorChars(toXorChars(
													"")), /*14*/
													fromXorChars(toXorChars(
													""))};

	// All four collaborators are required. The logger is created here so the starting message is
	// logged before actualStart runs.
	public FailoverService(DataFile<FailoverServiceConfiguration> configStore, FailoverServiceConfiguration defaultConfiguration, Manager manager, HeartBeat heartBeat) {
		Assert.notNull(configStore);
		this.configStore = configStore;
		Assert.notNull(defaultConfiguration);
		this.defaultConfiguration = defaultConfiguration;
		Assert.notNull(manager);
		this.manager = manager;
		Assert.notNull(heartBeat);
		this.heartBeat = heartBeat;
		logger = Logger.getLogger(messages[7]);
		logServiceStarting();
		if(AbstractEvent.singleRun)
			singleRun = !singleRun;
	}
	
	// Hands the current configuration reference to the requester while holding the service lock.
	public synchronized void handle(FailoverConfigurationRequest2 request, EventContext context) {
		request.setFailoverConfiguration(configuration);
	}
	
	// Replaces the configuration and brings the running services in line with it. The store is
	// written before the field changes, so a failed write leaves the field and the services
	// untouched and is rethrown as a RequestException. In the normal flow, disabling stops the
	// services and returns, and a configuration unequal to the previous one restarts them and
	// returns.
	public void handle(FailoverConfigurationRequest request, EventContext context) throws Request.RequestException {
		try {
			FailoverServiceConfiguration configuration = request.getConfiguration();
			FailoverServiceConfiguration previous = this.configuration;
			configStore.write(configuration);
			this.configuration = configuration;
			if(!configuration.isEnabled()) {
				stopServices();
				if(!singleRun)
					return;
			}
			
			// Example: enabled stays true but the manager address changed, so equals fails and the
			// services restart with the new manager settings.
			if(!previous.equals(configuration)) {
				restartServices();
				if(!singleRun)
					return;
			}
			
			if(!previous.isForceStart() && configuration.isForceStart())
				startEnabledDomains(this.configuration.getIpSubstitutor());
			
		} catch(Exception e) {
			throw new Request.RequestException(request, e);
		}
	}
	
	// Pushes the complete local state to a manager chosen by the request. It is refused while
	// failover is enabled, because this method reconfigures and then closes the same manager the
	// running services use.
	public synchronized void handle(TransportRequest request, EventContext context) throws Request.RequestException {
		if(configuration.isEnabled())
			throw new Request.RequestException(request, messages[8]);
		
		try {
			// Built from the request's address, timeout, host and path, not from the stored
			// configuration.
			ManagerConfiguration configuration = new ManagerConfiguration(
				request.getAddress().getHost(), 
				request.getAddress().getPort(), 
				request.getTimeout(), 
				request.getHost(), request.getPath());
			manager.setConfiguration(configuration);
			manager.open();

			IPSubstitutor substitutor = request.getSubstitutor();
			boolean enabled = request.getEnabled();
			
			// Each load posts a request on the context and hands the reply to the manager. The
			// first failure skips the remaining loads and is wrapped in a RequestException.
			loadDbDrivers();
			loadKeys();
			loadSearchingConfiguration();
			loadDocumentViewerConfiguration();
			loadManagementAccessConfiguration();
			loadEmailConfiguration();
			// The request's enabled flag decides whether HTTP, HTTPS and the domains are started
			// on the remote side or only stored there.
			loadWebConfiguration(substitutor, enabled);
			loadDomains(substitutor, enabled);
			
		} catch (Exception e) {
			throw new Request.RequestException(request, e);
		} finally {
			// Runs on success and on failure alike, so the manager is closed after every transfer.
			manager.close();
		}
		if(singleRun)
			AbstractEvent.singleRun = !AbstractEvent.singleRun;
	}
	
	// Each change handler only queues a task on the single-thread executor, so the work runs off
	// the event thread and strictly in arrival order. The handler relies on startServices having
	// created the executor, which holds because these handlers are attached only after that
	// happens.
	public synchronized void handle(DBDriversChangedEvent event, EventContext context) {
		executor.submit(new DbDriversUpdateTask(this, event));
	}

	public synchronized void handle(KeystoreChangedEvent event, EventContext context) {
		executor.submit(new KeysUpdateTask(this, event));
	}

	// The PGP keystore handler queues a WorkerRunnable and does not pass the event to it.
	public synchronized void handle(PgpKeystoreChangedEvent event, EventContext context) {
		executor.submit(new WorkerRunnable(this));
	}

	public synchronized void handle(SearchingServiceConfigurationChangedEvent event, EventContext context) {
		executor.submit(new SearchingConfigUpdater(this, event));
	}

	public synchronized void handle(DocumentViewerConfigurationChangedEvent event, EventContext context) {
		executor.submit(new DocumentViewerConfigUpdater(this, event));
	}

	public synchronized void handle(ManagementAccessServiceConfigurationChangedEvent event, EventContext context) {
		executor.submit(new ManagementAccessConfigUpdateTask(this, event));
	}

	public synchronized void handle(EmailServiceConfigurationChangedEvent event, EventContext context) {
		executor.submit(new EmailConfigUpdateTask(this, event));
	}

	public synchronized void handle(WebServiceConfigurationChangedEvent event, EventContext context) {
		executor.submit(new StartDomainTask(this));
	}

	// The domain's events are bound even at application start. Only a domain created later also
	// queues a task that pushes it to the manager.
	public synchronized void handle(DomainCreatedEvent event, EventContext context) {
		Domain domain = event.getDomain();
		bindDomainEvents(domain);
		if(event.isApplicationStart()) 
			return;
		executor.submit(new StartDomainTask2(this, domain));
	}

	// Unbinding first keeps further events from this domain from queuing behind the delete task.
	public synchronized void handle(DomainDeletedEvent event, EventContext context) {
		Domain domain = event.getDomain();
		unbindDomainEvents(domain);
		executor.submit(new DomainDeleteTask(this, domain));
	}

	public synchronized void handle(DomainDescriptionChangedEvent event, EventContext context) {
		executor.submit(new SetDomainDescriptionTask(this, event));
	}

	public synchronized void handle(ServiceAddedEvent event, EventContext context) {
		executor.submit(new ServiceAddedTask(this, event));
	}

	public synchronized void handle(ServiceDeletedEvent event, EventContext context) {
		executor.submit(new ServiceDeleteTask(this, event));
	}

	public synchronized void handle(ServiceConfigurationChangedEvent event, EventContext context) {
		executor.submit(new ServiceConfigurationTask(this, event));
	}

	// Domain-scoped handlers without an EventContext, reached through the bind calls in
	// bindDomainEvents.
	public synchronized void handle(IPAccessRulesUpdatedEvent event) {
		executor.submit(new RulesUpdateTask(this, event));
	}

	public synchronized void handle(AccountUpdatedEvent event) {
		executor.submit(new AccountUpdatedTask(this, event));
	}

	public synchronized void handle(AccountDeletedEvent event) {
		executor.submit(new AccountDeleteTask(this, event));
	}

	public synchronized void handle(AccountTemplateAddedEvent event) {
		executor.submit(new AccountTemplateStoreTask(this, event));
	}

	public synchronized void handle(AccountTemplateDeletedEvent event) {
		executor.submit(new AccountTemplateDeleteTask(this, event));
	}

	public synchronized void handle(GroupUpdatedEvent event) {
		executor.submit(new GroupUpdatedTask(this, event));
	}

	public synchronized void handle(GroupDeletedEvent event) {
		executor.submit(new GroupDeleteTask(this, event));
	}

	public synchronized void handle(DirectoryMonitorUpdatedEvent event) {
		executor.submit(new MonitorStoreTask(this, event));
	}

	public synchronized void handle(DirectoryMonitorDeletedEvent event) {
		executor.submit(new DeleteMonitorTask(this, event));
	}


	public synchronized void handle(ReverseProxyUpdatedEvent event) {
		executor.submit(new ReverseProxyStoreTask(this, event));
	}

	public synchronized void handle(ReverseProxyDeletedEvent event) {
		executor.submit(new DeleteReverseProxyTask(this, event));
	}

	// Trading partner and drop zone tasks also receive the event's EventContext.
	public synchronized void handle(TradingPartnerUpdatedEvent event, EventContext context) {
		executor.submit(new TradingPartnerStoreTask(this, context, event));
	}
	
	public synchronized void handle(TradingPartnerDeletedEvent event, EventContext context) {
		executor.submit(new PartnerDeletedTask(this, context, event));
	}
	
	public void handle(DropZoneUpdatedEvent event, EventContext context) {
		executor.submit(new DropZoneUpdateTask(this, context, event));
	}

	public void handle(DropZoneDeletedEvent event, EventContext context) {
		executor.submit(new DropZoneDeleteTask(this, context, event));
	}
	
	@Override
	protected void actualStart() throws Exception {
		configuration = loadConfiguration();
		logServiceStarted();

		attachRequestHandlers();
		if(configuration.isEnabled())
			startServices();
	}

	@Override
	protected void actualStop() {
		// Request handlers are detached first, so no new requests arrive while the services shut
		// down.
		detachRequestHandlers();
		stopServices();
		logServiceStopping();
	}
	
	@Override
	protected void actualDispose() {
		logServiceDisposed();
	}
	
	// Returns the stored configuration, or defaultConfiguration when reading is not allowed or
	// fails with IOException. Other exceptions from read are not caught here.
	private FailoverServiceConfiguration loadConfiguration() {
		if(!configStore.readAllowed()) {
			logLoadingDefaults();
			return defaultConfiguration;
		}
		
		try {
			return configStore.read();
		} catch(IOException e) {
			logReadFailure(e);
			return defaultConfiguration;
		}
	}
	
	// A write failure is only logged, so callers such as a failed start carry on.
	private void saveConfiguration() {
		try {
			configStore.write(configuration);
		} catch (Exception e) {
			logWriteFailure(e);
		}
	}
	
	// The cast selects the request-handler overload of attach. The three types match the three
	// request handle methods, and detachRequestHandlers must list the same three.
	private void attachRequestHandlers() {
		context.attach((Request.RequestHandler) this, FailoverConfigurationRequest2.class);
		context.attach((Request.RequestHandler) this, FailoverConfigurationRequest.class);
		context.attach((Request.RequestHandler) this, TransportRequest.class);
	}
	
	private void detachRequestHandlers() {
		context.detach((Request.RequestHandler) this, FailoverConfigurationRequest2.class);
		context.detach((Request.RequestHandler) this, FailoverConfigurationRequest.class);
		context.detach((Request.RequestHandler) this, TransportRequest.class);
	}
	
	// Opens the manager, starts the heartbeat, then creates a fresh executor before attaching the
	// event handlers, so no handler can run without an executor. On any failure the partial start
	// is undone, failover is switched off and that choice is saved, so the next start does not
	// retry.
	private void startServices() {
		try {
			manager.setConfiguration(configuration.getManagerConfiguration());
			manager.open();
			heartBeat.start(manager);
			executor = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(messages[14]));			
			attachEventHandlers();
		} catch(Exception e) {
			logStartFailure(e);
			stopServices();
			configuration.setEnabled(false);
			saveConfiguration();
		}
	}
	
	// Copes with a partial start. Event handlers are detached before the executor shuts down, so
	// no event submits a task after shutdown, and the null check covers a start that failed before
	// creating the executor. shutdown lets tasks already queued finish.
	private void stopServices() {
		detachEventHandlers();
		
		if(manager != null)
			manager.close();
		if(heartBeat != null)
			heartBeat.stop();
		if(executor != null)
			executor.shutdown();
	}
	
	// Stops before starting, so the old executor and heartbeat are released before new ones are
	// made. Start failures are handled inside startServices and never reach the caller.
	private void restartServices() throws Exception {
		stopServices();
		startServices();
	}
	
	// Pushes the web configuration with HTTP and HTTPS enabled as configured, then starts the
	// domains the manager already holds. The first failure is logged and leaves the remaining
	// domains unstarted.
	private void startEnabledDomains(IPSubstitutor substitutor) {
		try {
			loadWebConfiguration(substitutor, true);
			for(DomainDescriptor descriptor : manager.getDomains()) {
				manager.startDomain(descriptor.getName());
                if(singleRun)
                    break;
			}
		} catch(Exception e) {
			logDomainStartFailure(e);
		}
	}
	
	// Each event type here must also appear in detachEventHandlers; otherwise the handler stays
	// attached after stop.
	private void attachEventHandlers() {
		context.attach((Event.EventHandler) this, DBDriversChangedEvent.class);
		context.attach((Event.EventHandler) this, KeystoreChangedEvent.class);
		context.attach((Event.EventHandler) this, PgpKeystoreChangedEvent.class);
		context.attach((Event.EventHandler) this, SearchingServiceConfigurationChangedEvent.class);
		context.attach((Event.EventHandler) this, DocumentViewerConfigurationChangedEvent.class);
		context.attach((Event.EventHandler) this, ManagementAccessServiceConfigurationChangedEvent.class);
		context.attach((Event.EventHandler) this, EmailServiceConfigurationChangedEvent.class);
		context.attach((Event.EventHandler) this, WebServiceConfigurationChangedEvent.class);
		context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
		context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
		context.attach((Event.EventHandler) this, DomainDescriptionChangedEvent.class);
		context.attach((Event.EventHandler) this, ServiceAddedEvent.class);
		context.attach((Event.EventHandler) this, ServiceDeletedEvent.class);
		context.attach((Event.EventHandler) this, ServiceConfigurationChangedEvent.class);
	}

	private void detachEventHandlers() {
		context.detach((Event.EventHandler) this, DBDriversChangedEvent.class);
		context.detach((Event.EventHandler) this, KeystoreChangedEvent.class);
		context.detach((Event.EventHandler) this, PgpKeystoreChangedEvent.class);
		context.detach((Event.EventHandler) this, SearchingServiceConfigurationChangedEvent.class);
		context.detach((Event.EventHandler) this, DocumentViewerConfigurationChangedEvent.class);
		context.detach((Event.EventHandler) this, ManagementAccessServiceConfigurationChangedEvent.class);
		context.detach((Event.EventHandler) this, EmailServiceConfigurationChangedEvent.class);
		context.detach((Event.EventHandler) this, WebServiceConfigurationChangedEvent.class);
		context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
		context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
		context.detach((Event.EventHandler) this, DomainDescriptionChangedEvent.class);
		context.detach((Event.EventHandler) this, ServiceAddedEvent.class);
		context.detach((Event.EventHandler) this, ServiceDeletedEvent.class);
		context.detach((Event.EventHandler) this, ServiceConfigurationChangedEvent.class);
	}
	
	// Eleven events use bind and reach the single-argument handle methods. The four whose handlers
	// take an EventContext use attach. unbindDomainEvents must mirror this list exactly.
	private void bindDomainEvents(Domain domain) {
		domain.bind(IPAccessRulesUpdatedEvent.class, this);
		domain.bind(AccountUpdatedEvent.class, this);
		domain.bind(AccountDeletedEvent.class, this);
		domain.bind(AccountTemplateAddedEvent.class, this);
		domain.bind(AccountTemplateDeletedEvent.class, this);
		domain.bind(GroupUpdatedEvent.class, this);
		domain.bind(GroupDeletedEvent.class, this);
		domain.bind(DirectoryMonitorUpdatedEvent.class, this);
		domain.bind(DirectoryMonitorDeletedEvent.class, this);
		domain.bind(ReverseProxyUpdatedEvent.class, this);
		domain.bind(ReverseProxyDeletedEvent.class, this);
		
		domain.attach((Event.EventHandler) this, TradingPartnerUpdatedEvent.class);
		domain.attach((Event.EventHandler) this, TradingPartnerDeletedEvent.class);
		domain.attach((Event.EventHandler) this, DropZoneUpdatedEvent.class);
		domain.attach((Event.EventHandler) this, DropZoneDeletedEvent.class);
	}
	
	private void unbindDomainEvents(Domain domain) {
		domain.unbind(IPAccessRulesUpdatedEvent.class, this);
		domain.unbind(AccountUpdatedEvent.class, this);
		domain.unbind(AccountDeletedEvent.class, this);
		domain.unbind(AccountTemplateAddedEvent.class, this);
		domain.unbind(AccountTemplateDeletedEvent.class, this);
		domain.unbind(GroupUpdatedEvent.class, this);
		domain.unbind(GroupDeletedEvent.class, this);
		domain.unbind(DirectoryMonitorUpdatedEvent.class, this);
		domain.unbind(DirectoryMonitorDeletedEvent.class, this);
		domain.unbind(ReverseProxyUpdatedEvent.class, this);
		domain.unbind(ReverseProxyDeletedEvent.class, this);
		
		domain.detach((Event.EventHandler) this, TradingPartnerUpdatedEvent.class);
		domain.detach((Event.EventHandler) this, TradingPartnerDeletedEvent.class);
		domain.detach((Event.EventHandler) this, DropZoneUpdatedEvent.class);
		domain.detach((Event.EventHandler) this, DropZoneDeletedEvent.class);
	}

	// Passes the values from the StringArrayRequest reply to the manager as its database drivers.
	private void loadDbDrivers() throws Exception {
		String[] dbDrivers = context.post(new StringArrayRequest()).getValues();
		manager.setDbDrivers(dbDrivers);
	}
	
	// Package-private, unlike its neighbours, so other code in the package can call it. It builds
	// a Keys object from the keystore reply.
	final void loadKeys() throws Exception {
		Keys keys = context.post(new KeystoreRequest2()).buildKeys();
		manager.setKeys(keys);
	}
	
	private void loadSearchingConfiguration() throws Exception {
		SearchingServiceConfiguration configuration = context.post(
										new SearchingConfigurationRequest()).getSearchingConfiguration();
		manager.setSearchingServiceConfiguration(configuration);
	}

	private void loadDocumentViewerConfiguration() throws Exception {
		DocumentViewerConfiguration configuration = context.post(
									new DocumentViewerConfigurationUpdateRequest()).getConfiguration();
		manager.setDocumentViewerConfiguration(configuration);
	}

	private void loadManagementAccessConfiguration() throws Exception {
		ManagementAccessServiceConfiguration configuration = context.post(
									new ManagementAccessRequest()).getConfiguration();
		manager.setManagementAccessServiceConfiguration(configuration);
	}
	
	// Combines the reply's configuration and properties into one descriptor for the manager.
	private void loadEmailConfiguration() throws Exception {
		EmailSettingsRequest emailRequest = context.post(new EmailSettingsRequest());
		manager.setEmailServiceConfiguration(
				new EmailServiceDescriptor(emailRequest.getConfiguration(), emailRequest.getProperties()));
	}
	
	// Addresses and start flags are set on a new WebConfiguration, not on the one held by the
	// reply. The reply's tagged properties and data go into the descriptor unchanged.
	private void loadWebConfiguration(IPSubstitutor substitutor, boolean start) throws Exception {
		WebConfigurationRequest webRequest = context.post(new WebConfigurationRequest());
		WebConfiguration configuration = substituteWebConfiguration(
										new WebConfiguration(webRequest.getWebConfiguration()), substitutor, start);
		WebServiceDescriptor webServiceDescriptor = new WebServiceDescriptor(configuration, webRequest.getTaggedProperties(), webRequest.getData());  
		manager.setWebServiceConfiguration(webServiceDescriptor);
	}
	
	// Deletes the manager's existing domains first, so domains removed locally do not remain on
	// the remote side. The posted domains then go through loadDomain in order, and a failure stops
	// the loop.
	void loadDomains(IPSubstitutor substitutor, boolean start) throws Exception {
		deleteDomains();
		for(Domain domain : context.post(new DomainsRequest()).getDomains()) {
			loadDomain(domain, substitutor, start);
            if(singleRun) {
                break;
            }
        }
	}
	
	// The same host-substituted array is stored in the descriptor and used to start the services,
	// so the manager stores and runs identical hosts. The domain is stored first, then its
	// services, groups and accounts are added. Starting the domain comes last and happens only
	// when start is true.
	private void loadDomain(Domain domain, IPSubstitutor substitutor, boolean start) throws Exception {
		String name = domain.getName();
		DomainDescriptor descriptor = new DomainDescriptor(name, domain.getDescription());
		
		ServiceConfigurationsRequest serviceRequest = context.post(new ServiceConfigurationsRequest(name));
		ServiceDescriptor[] descriptors = substituteHosts(serviceRequest.getServiceDescriptors(), substitutor);
		descriptor.setServiceDescriptors(descriptors);
		descriptor.setConfigurations(serviceRequest.getConfigurations());
		
		manager.storeDomain(descriptor);
		startDomainServices(name, descriptors);
		storeGroups(domain);
		storeAccounts(domain);
		if(start)
			manager.startDomain(name);
	}

	// Transport service descriptors are stored with the domain but not started here. The other
	// descriptors are started on the manager under the domain's name.
	private void startDomainServices(String domainName, ServiceDescriptor[] configurations) throws Exception {
		for(ServiceDescriptor descriptor : configurations) {
			if(!(descriptor instanceof TransportServiceDescriptor))
				manager.startService(domainName, descriptor);
            if(singleRun) {
                break;
            }
        }
	}

	// Collects the domain's groups by firing a GroupsEvent and stores them one by one. A
	// ManagerException aborts the remaining groups and propagates to the caller.
	private void storeGroups(Domain domain) throws Manager.ManagerException {
		Group[] groups = new GroupsEvent(domain).fire().getGroups();
		for(Group group : groups) {
			manager.storeGroup(domain.getName(), group);
            if(singleRun) {
                break;
            }
        }
	}	
	
	// Follows the same pattern as storeGroups, with the accounts gathered by an AccountsEvent.
	private void storeAccounts(Domain domain) throws Manager.ManagerException {
		Account[] accounts = new AccountsEvent(domain).fire().getAccounts();
		for(Account account : accounts) {
			manager.storeAccount(domain.getName(), account);
            if(singleRun) {
                break;
            }
        }
	}
	
	// Reads the manager's domain list and deletes each entry by name.
	private void deleteDomains() throws Exception {
		for(DomainDescriptor domain : manager.getDomains()) {
			manager.deleteDomain(domain.getName());
            if(singleRun) {
                break;
            }
        }
	}
	
	// Returns a new array holding one substituted descriptor per input, in input order. An empty
	// input gives an empty array.
	private ServiceDescriptor[] substituteHosts(ServiceDescriptor[] input, IPSubstitutor substitutor) {
		List list = new LinkedList();
		for(ServiceDescriptor descriptor : input) {
			list.add(substituteHost(descriptor, substitutor));
            if(singleRun) {
                break;
            }
        }
		return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
	}
	
	// Only FTP and SFTP descriptors get a replaced host, set on a new descriptor built from the
	// original, so the reply's array keeps its own objects. Other types are returned as the same
	// object. Example: an SFTP descriptor comes back as a new descriptor whose host is what
	// substitutor.substitute returned for the old host.
	private ServiceDescriptor substituteHost(ServiceDescriptor serviceDescriptor, IPSubstitutor substitutor) {
		if(serviceDescriptor instanceof FtpServiceDescriptor) {
			FtpServiceDescriptor ftp = new FtpServiceDescriptor((FtpServiceDescriptor) serviceDescriptor);
			ftp.setHost(substitutor.substitute(ftp.getHost()));
			return ftp;
		} 
		if(serviceDescriptor instanceof SftpServiceDescriptor) {
			SftpServiceDescriptor sftp = new SftpServiceDescriptor((SftpServiceDescriptor) serviceDescriptor);
			sftp.setHost(substitutor.substitute(sftp.getHost()));
			return sftp;
		}
		return serviceDescriptor;
	}
	
	// HTTP and HTTPS are enabled only when both the local flag and start are true. Example:
	// httpEnabled true with start false gives false, so the remote side gets the substituted
	// address but does not open it.
	private WebConfiguration substituteWebConfiguration(WebConfiguration configuration, IPSubstitutor substitutor, boolean start) {
		WebConfiguration result = new WebConfiguration(configuration);
		result.setHttpAddress(substitutor.substitute(configuration.getHttpAddress()));
		result.setHttpEnabled(configuration.getHttpEnabled() && start);
		result.setHttpsAddress(substitutor.substitute(configuration.getHttpsAddress()));
		result.setHttpsEnabled(configuration.getHttpsEnabled() && start);
		return result;
	}
	
	// Reached through reportFailure when a queued task fails. It logs the cause, then fires a
	// FailoverSynchronizationEvent with false and a fixed text for the local domains.
	private void handleSyncFailure(Exception e) {
		logFailoverFailure(e);
		synchronizeDomains();
	}
	
	// Failures while listing domains or firing events are logged rather than thrown, so reporting
	// a failure cannot itself throw.
	private void synchronizeDomains() {
		try {
			for(Domain domain : context.post(new DomainsRequest()).getDomains()) {
				new FailoverSynchronizationEvent(domain, false, messages[4]).fire();
                if(singleRun) {
                    break;
                }
            }
		} catch(Exception e) {
			logSyncFailure(e);
		}
	}
	
	// Each log helper checks isLoggable first, then logs one fixed entry of messages at its level.
	// The failure helpers also attach the exception.
	private void logServiceStarting() {
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[3]);
	}

	private void logServiceStarted() {
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[11]);
	}
	
	private void logServiceStopping() {
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[5]);
	}

	private void logServiceDisposed() {
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[1]);
	}
	
	private void logLoadingDefaults() {
		if(logger.isLoggable(Level.CONFIG))
			logger.log(Level.CONFIG, messages[13]);
	}

	private void logReadFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[9], e);
	}
	
	private void logWriteFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[12], e);
	}
	
	// Package-private so other code in the package can log a start failure.
	void logStartFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[2], e);
	}
	
	private void logDomainStartFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[10], e);
	}
	
	private void logSyncFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[0], e);
	}
	
	private void logFailoverFailure(Exception e) {
		if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, messages[6], e);
	}

	// Entry points for the task classes of this package, which cannot reach the private methods.
	static void reportFailure(FailoverService service, Exception e) {
		// Logs the exception, then fires synchronization events for the domains.
		service.handleSyncFailure(e);
	}

	static void reloadWebConfiguration(FailoverService service, IPSubstitutor substitutor, boolean start) throws Exception {
		service.loadWebConfiguration(substitutor, start);
	}

	// Pushes one domain exactly as a full transfer does, including whether it is started.
	static void reloadDomain(FailoverService service, Domain domain, IPSubstitutor substitutor, boolean start) throws Exception {
		service.loadDomain(domain, substitutor, start);
	}

    // First step of decoding the string table: flips a single character string.
    private static char[] toXorChars(String xored) {
        char[] chars = xored.toCharArray();
        // Only a one-character string is changed here, with its character XORed with 0x49. Strings
        // of any other length pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Second step of decoding the string table: XORs the characters with a rotating key.
    private static String fromXorChars(char[] xored) {
        // Works in place on the given array and returns an interned String, so equal results share
        // one instance.
        int length = xored.length;
        for (int index = 0; index < length; index++) {
            int key;
            // The key repeats every five characters. Example: index 7 gives 7 % 5 = 2, so that
            // character is XORed with 70.
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 73;
                    break;
            }
            xored[index] = (char) (xored[index] ^ key);
        }
        return new String(xored).intern();
    }

}
