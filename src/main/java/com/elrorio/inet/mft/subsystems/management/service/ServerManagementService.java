/*
 * Runs the server's management endpoint. An acceptor is built from a stored configuration and
 * takes message connections; each connection is wrapped by the TLS protector, and every incoming
 * message is routed back to one of the handle methods through message.accept. Every handler except
 * the version, login and quit ones first checks that the connection has logged in. It then answers
 * from local state, or forwards the work as a request or event through the service context, the
 * domain service, the administrator synchronizer, the log-search service or the DLP rule service.
 * Failures go through processError, which turns known exception types into protocol error codes.
 * No message can arrive until actualStart has read the configuration and started the acceptor.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.AdministratorRepository;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.ServiceStartRequest;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.TriggerStatesRequest;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ManagementAccessRequest;
import com.elrorio.inet.mft.ServiceRestartRequest;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.RequestFailureException;
import com.elrorio.inet.mft.NamedValueRequest;
import com.elrorio.inet.mft.DomainsAutoStartRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.DomainsAutoStartRequest2;
import com.elrorio.inet.mft.ServiceDescriptorRequestException;
import com.elrorio.inet.mft.TradingPartnerRequest;
import com.elrorio.inet.mft.ResourceDescriptorRequest;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;
import com.elrorio.inet.mft.events.ManagerConnectedEvent;
import com.elrorio.inet.mft.events.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceDeletedEvent;
import com.elrorio.inet.mft.NameValueRequest;
import com.elrorio.inet.mft.DropZoneRequest;
import com.elrorio.inet.mft.WebConfigurationRequest2;
import com.elrorio.inet.mft.TradingPartnerRequest2;
import com.elrorio.inet.mft.RequestAbortedException;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.EmptyRequest2;
import com.elrorio.inet.mft.EmailConfigurationRequest;
import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.IntRequest;
import com.elrorio.inet.mft.StringPairRequest2;
import com.elrorio.inet.mft.StringPairRequest3;
import com.elrorio.inet.mft.FailoverConfigurationRequest;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.ServiceCreationRequest;
import com.elrorio.inet.mft.NameRequest2;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.ReportsRequest;
import com.elrorio.inet.mft.TimedNameRequest;
import com.elrorio.inet.mft.JmxServiceConfigRequest;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.NameValueRequest2;
import com.elrorio.inet.mft.StringArrayRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.KeystoreRequest;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.NamedRequest2;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.FailoverConfigurationRequest2;
import com.elrorio.inet.mft.SearchingConfigurationRequest;
import com.elrorio.inet.mft.IPAccessRulesRequest;
import com.elrorio.inet.mft.ManagementAccessRequest2;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.NameValueRequest3;
import com.elrorio.inet.mft.ServiceRequest3;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.NamedPairRequest;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.AdministratorSynchronizer;
import com.elrorio.inet.mft.subsystems.management.ConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.messages.AccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountQuotasMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AddServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.CloseDomainConnectionMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ContactsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.CreateDirMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteAccountTemplateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteContactMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDirMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDlpRuleMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteGroupMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteMonitorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteReportMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteWebThemeMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DlpRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainNamesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.EmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ErrorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.FailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountQuotasMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetContactsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDlpRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainNamesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetEmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetFailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetGroupsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetJmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetKeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogSearchResultMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogSearchesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetMonitorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetReportsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetSearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetServerParametersMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetServerStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetTriggerStatesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetWebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GroupsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.InitMessage;
import com.elrorio.inet.mft.subsystems.management.messages.JmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KickUserMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KillTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LogMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LogSearchesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LoginMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.MonitorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.NewLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.OkMessage;
import com.elrorio.inet.mft.subsystems.management.messages.PauseDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.PurgeDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.QuitMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ReportsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ResumeDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ServerParametersMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ServerStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetAccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetAdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDomainDescriptionMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetEmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetFailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetJmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetKeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetSearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetWebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartFileIndexingMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StopDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StopServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreAccountTemplateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreContactMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDlpRuleMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreGroupMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreMonitorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreReportMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreWebThemeMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SyncServerStateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestAuthenticationServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestDatastoreServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestLogServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TriggerStatesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.WebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.ServiceDescriptorRequest2;
import com.elrorio.inet.mft.JmxServiceConfigurationRequest;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.StringArrayRequest2;
import com.elrorio.inet.mft.ResourceRequest2;
import com.elrorio.inet.mft.NamedValueRequest3;
import com.elrorio.inet.mft.IPAccessRulesRequest2;
import com.elrorio.inet.mft.KeystoreRequest2;
import com.elrorio.inet.mft.TransportRequest;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.TransferRequest;
import com.elrorio.inet.mft.KeyValueRequest;
import com.elrorio.inet.mft.DirectoryMonitorRequest;
import com.elrorio.inet.mft.ReportRequest;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.StringPairRequest4;
import com.elrorio.inet.mft.ServerLicenseRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.mft.DocumentViewerConfigurationUpdateRequest;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.SearchingServiceRequest;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.ExceptionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.ssl.SSLContextFactory;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import static java.lang.String.format;

/**
 * Serves as the acceptor listener, as the listener of every connection and as the Handler of each
 * message type, so message.accept can call straight back into the matching handle overload. A new
 * message type needs its Handler interface added to this list and a handle method below; without
 * them accept has no overload to call.
 */
public class ServerManagementService extends AbstractService<EventContext> implements AsyncConnector.Listener<AsyncMessageConnection<Message>>, AsyncMessageConnection.Listener<Message>,
    InitMessage.Handler,
    LoginMessage.Handler,
    QuitMessage.Handler,
    GetManagementServiceConfigurationMessage.Handler,
    SetManagementServiceConfigurationMessage.Handler,
    GetServerParametersMessage.Handler,
    GetServerStatisticsMessage.Handler,
    GetDbDriversMessage.Handler,
    SetDbDriversMessage.Handler,
    GetKeysMessage.Handler,
    SetKeysMessage.Handler,
    GetSearchingServiceConfigurationMessage.Handler,
    SetSearchingServiceConfigurationMessage.Handler,
    GetDocumentViewerConfigurationMessage.Handler,
    SetDocumentViewerConfigurationMessage.Handler,
    GetManagementAccessServiceConfigurationMessage.Handler,
    SetManagementAccessServiceConfigurationMessage.Handler,
    GetEmailServiceConfigurationMessage.Handler,
    SetEmailServiceConfigurationMessage.Handler,
    GetWebServiceConfigurationMessage.Handler,
    SetWebServiceConfigurationMessage.Handler,
    GetJmxServiceConfigurationMessage.Handler,
    SetJmxServiceConfigurationMessage.Handler,
    GetDomainNamesMessage.Handler,
    GetDomainsMessage.Handler,
    DeleteDomainMessage.Handler,
    StoreDomainMessage.Handler,
    SetDomainDescriptionMessage.Handler,
    StartDomainMessage.Handler,
    StopDomainMessage.Handler,
    PauseDomainMessage.Handler,
    ResumeDomainMessage.Handler,
    GetDomainsAutostartMessage.Handler,
    SetDomainsAutostartMessage.Handler,
    AddServiceMessage.Handler,
    DeleteServiceMessage.Handler,
    SetServiceConfigurationMessage.Handler,
    StartServiceMessage.Handler,
    StopServiceMessage.Handler,
    GetDomainStatisticsMessage.Handler,
    DeleteAccountMessage.Handler,
    DeleteAccountTemplateMessage.Handler,
    DeleteGroupMessage.Handler,
    DeleteMonitorMessage.Handler,
    DeleteReportMessage.Handler,
    DeleteReverseProxyMessage.Handler,
    GetAccessRulesMessage.Handler,
    GetAccountsMessage.Handler,
    GetAccountMessage.Handler,
    GetAccountQuotasMessage.Handler,
    GetMonitorsMessage.Handler,
    GetFailoverServiceConfigurationMessage.Handler,
    GetGroupsMessage.Handler,
    GetLogMessage.Handler,
    GetReportsMessage.Handler,
    KickUserMessage.Handler,
    RunTriggerMessage.Handler,
    SetAccessRulesMessage.Handler,
    SetFailoverServiceConfigurationMessage.Handler,
    StartFileIndexingMessage.Handler,
    StoreAccountMessage.Handler,
    StoreAccountTemplateMessage.Handler,
    StoreGroupMessage.Handler,
    StoreMonitorMessage.Handler,
    StoreReportMessage.Handler,
    StoreReverseProxyMessage.Handler,
    StoreDropZoneMessage.Handler,
    DeleteDropZoneMessage.Handler,
    PurgeDropZoneMessage.Handler,
    StoreWebThemeMessage.Handler,
    DeleteWebThemeMessage.Handler,
    StoreTradingPartnerMessage.Handler,
    DeleteTradingPartnerMessage.Handler,
    TestTradingPartnerMessage.Handler,
    SyncServerStateMessage.Handler,
    TestAuthenticationServiceMessage.Handler,
    TestDatastoreServiceMessage.Handler,
    TestLogServiceMessage.Handler,
    TestReverseProxyMessage.Handler,
    GetTriggerStatesMessage.Handler,
    KillTriggerMessage.Handler,
    CreateDirMessage.Handler,
    DeleteDirMessage.Handler,
    CloseDomainConnectionMessage.Handler,
    GetContactsMessage.Handler,
    StoreContactMessage.Handler,
    DeleteContactMessage.Handler,
    GetAdministratorsMessage.Handler,
    SetAdministratorsMessage.Handler,
    NewLogSearchMessage.Handler,
    GetLogSearchesMessage.Handler,
    GetLogSearchResultMessage.Handler,
    StartLogSearchMessage.Handler,
    DeleteLogSearchMessage.Handler,
    GetDlpRulesMessage.Handler,
    StoreDlpRuleMessage.Handler,
    DeleteDlpRuleMessage.Handler {

	// Attribute key under which onConnection stores each connection's ManagementConnection;
	// dispatchMessage reads it back with the same key.
	private static final String MANAGEMENT_CONNECTION;

    // The only protocol version InitMessage accepts; the comparison is exact equality, so no older
    // or newer client is accepted.
    private final int protocolVersion;
    // Persistent store of the management configuration: read once in actualStart and rewritten
    // when a new configuration is set.
    private final DataFile<ServerManagementServiceConfiguration> file;
    private final ConnectorFactory connectorFactory;
    private final SSLContextFactory sslContextFactory;
    private final SslConnectionProtector connectionProtector;
    private final DomainService domainService;
    private final AdministratorSynchronizer administratorService;
    private final LogSearchService logSearchService;
    private final DlpRuleService dlpService;
    // Every accepted connection is added to this set while holding the set's own lock;
    // closeConnections copies it under that same lock before closing.
    private final Set<Connection> connections;
    private final Logger logger;

    // Set in actualStart and subtracted from the current time to give the uptime reported in
    // server statistics.
    private long startTime;
    // Volatile because the Set handler replaces it while other connections read it in the Get
    // handler without taking a lock.
    private volatile ServerManagementServiceConfiguration configuration;
    // Replaced by startConnector only after the new acceptor has started; stopConnector and
    // logServiceStarted read it.
    private volatile AsyncConnector<AsyncMessageConnection<Message>> connector;

    // Message and format-string table indexed by the handlers and log methods; the call sites rely
    // on each index, so entries must not be reordered.
    private static final String[] STRINGS;

    static {
        // Sized 125 so that indices 0 to 124 exist; the highest index the code uses is 124, in the
        // management-configuration Set handler.
        String[] strings = new String[125];
        // Assigned here because a static final field must be set by the static initializer; it
        // goes through the same two-step decoding as the table entries.
        MANAGEMENT_CONNECTION = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        strings[32] = decode(prepare(""));
        strings[33] = decode(prepare(""));
        strings[34] = decode(prepare(""));
        strings[35] = decode(prepare(""));
        strings[36] = decode(prepare(""));
        strings[37] = decode(prepare(""));
        strings[38] = decode(prepare(""));
        strings[39] = decode(prepare(""));
        strings[40] = decode(prepare(""));
        strings[41] = decode(prepare(""));
        strings[42] = decode(prepare(""));
        strings[43] = decode(prepare(""));
        strings[44] = decode(prepare(""));
        strings[45] = decode(prepare(""));
        strings[46] = decode(prepare(""));
        strings[47] = decode(prepare(""));
        strings[48] = decode(prepare(""));
        strings[49] = decode(prepare(""));
        strings[50] = decode(prepare(""));
        strings[51] = decode(prepare(""));
        strings[52] = decode(prepare(""));
        strings[53] = decode(prepare(""));
        strings[54] = decode(prepare(""));
        strings[55] = decode(prepare(""));
        strings[56] = decode(prepare(""));
        strings[57] = decode(prepare(""));
        strings[58] = decode(prepare(""));
        strings[59] = decode(prepare(""));
        strings[60] = decode(prepare(""));
        strings[61] = decode(prepare(""));
        strings[62] = decode(prepare(""));
        strings[63] = decode(prepare(""));
        strings[64] = decode(prepare(""));
        strings[65] = decode(prepare(""));
        strings[66] = decode(prepare(""));
        strings[67] = decode(prepare(""));
        strings[68] = decode(prepare(""));
        strings[69] = decode(prepare(""));
        strings[70] = decode(prepare(""));
        strings[71] = decode(prepare(""));
        strings[72] = decode(prepare(""));
        strings[73] = decode(prepare(""));
        strings[74] = decode(prepare(""));
        strings[75] = decode(prepare(""));
        strings[76] = decode(prepare(""));
        strings[77] = decode(prepare(""));
        strings[78] = decode(prepare(""));
        strings[79] = decode(prepare(""));
        strings[80] = decode(prepare(""));
        strings[81] = decode(prepare(""));
        strings[82] = decode(prepare(""));
        strings[83] = decode(prepare(""));
        strings[84] = decode(prepare(""));
        strings[85] = decode(prepare(""));
        strings[86] = decode(prepare(""));
        strings[87] = decode(prepare(""));
        strings[88] = decode(prepare(""));
        strings[89] = decode(prepare(""));
        strings[90] = decode(prepare(""));
        strings[91] = decode(prepare(""));
        strings[92] = decode(prepare(""));
        strings[93] = decode(prepare(""));
        strings[94] = decode(prepare(""));
        strings[95] = decode(prepare(""));
        strings[96] = decode(prepare(""));
        strings[97] = decode(prepare(""));
        strings[98] = decode(prepare(""));
        strings[99] = decode(prepare(""));
        strings[100] = decode(prepare(""));
        strings[101] = decode(prepare(""));
        strings[102] = decode(prepare(""));
        strings[103] = decode(prepare(""));
        strings[104] = decode(prepare(""));
        strings[105] = decode(prepare(""));
        strings[106] = decode(prepare(""));
        strings[107] = decode(prepare(""));
        strings[108] = decode(prepare(""));
        strings[109] = decode(prepare(""));
        strings[110] = decode(prepare(""));
        strings[111] = decode(prepare(""));
        strings[112] = decode(prepare(""));
        strings[113] = decode(prepare(""));
        strings[114] = decode(prepare(""));
        strings[115] = decode(prepare(""));
        strings[116] = decode(prepare(""));
        strings[117] = decode(prepare(""));
        strings[118] = decode(prepare(""));
        strings[119] = decode(prepare(""));
        strings[120] = decode(prepare(""));
        strings[121] = decode(prepare(""));
        strings[122] = decode(prepare(""));
        strings[123] = decode(prepare(""));
        strings[124] = decode(prepare(""));
        // The table is published only after all 125 slots are filled, so no code ever sees a
        // partly built array.
        STRINGS = strings;
    }

    // Rejects a null collaborator through Assert.notNull before storing it; protocolVersion is a
    // primitive and needs no check.
    public ServerManagementService(int protocolVersion, DataFile<ServerManagementServiceConfiguration> file, ConnectorFactory connectorFactory, SSLContextFactory sslContextFactory, SslConnectionProtector connectionProtector,
                                   DomainService domainService, AdministratorSynchronizer administratorService, LogSearchService logSearchService, DlpRuleService dlpService) {
        this.protocolVersion = protocolVersion;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(connectorFactory);
        this.connectorFactory = connectorFactory;
        Assert.notNull(sslContextFactory);
        this.sslContextFactory = sslContextFactory;
        Assert.notNull(connectionProtector);
        this.connectionProtector = connectionProtector;
        Assert.notNull(domainService);
        this.domainService = domainService;
        Assert.notNull(administratorService);
        this.administratorService = administratorService;
        Assert.notNull(logSearchService);
        this.logSearchService = logSearchService;
        Assert.notNull(dlpService);
        this.dlpService = dlpService;
        // Built before the logger and the creation log, because logServiceCreated calls toString,
        // which prints this set.
        connections = CollectionTools.newSet();
        // Uses a table entry as the logger name; the static initializer has already run by the
        // time any constructor executes.
        logger = Logger.getLogger(STRINGS[50]);
        // Runs last because at CONFIG level it logs toString, which reads every field assigned
        // above.
        logServiceCreated();
    }

    // Sets up one accepted connection: it announces the connection to the domains, registers it,
    // wraps it for TLS, attaches its ManagementConnection and starts reading. Any failure along
    // the way is logged and the connection is closed, which also posts the disconnected event.
    @Override
    public void onConnection(AsyncConnector<AsyncMessageConnection<Message>> connector, AsyncMessageConnection<Message> connection) {
        logConnectionCreated(connection);
        try {
            // Posted before any TLS work, so the domains hear of the connection even when the
            // wrapping below fails and the connection is closed again.
            postManagerConnectedEvent(connection);
            TransportAddress remoteAddress = connection.getRemoteAddress();
            // Reports the remote host and port to the context; if this post throws, the catch
            // below closes the connection before it is ever started.
            context.post(new HostRequest(remoteAddress.getHost(), remoteAddress.getPort(), false));
            // The set is guarded by its own monitor, the same one closeConnections takes when it
            // makes its copy.
            synchronized (connections) {
                connections.add(connection);
            }
            // From here on the local variable is the protected connection; the set above keeps the
            // unwrapped one.
            connection = protectConnection(connection);
            // The ManagementConnection is attached to the protected connection, which is the one
            // later passed to onMessage, so dispatchMessage can find it.
            connection.setAttribute(MANAGEMENT_CONNECTION, new ManagementConnection(connection));
            // Passing this makes the service the connection's listener; no onMessage call happens
            // before start.
            connection.start(this);
        } catch (Throwable error) {
            logConnectionStartingError(error);
            closeConnection(connection);
        }
    }

    // Acceptor-level errors are only logged; the acceptor is neither stopped nor restarted here.
    @Override
    public void onError(AsyncConnector<AsyncMessageConnection<Message>> connector, Throwable error) {
        logServiceError(error);
    }

    // Logs the message at FINE level, then hands it to dispatchMessage, which picks the handler.
    @Override
    public void onMessage(AsyncMessageConnection<Message> connection, Message message) {
        logIncomingMessage(message, connection);
        dispatchMessage(message, connection);
    }

    @Override
    public void onError(AsyncMessageConnection<Message> connection, Throwable error) {
        // A ConnectionClosedException is ignored without logging or closing; any other error is
        // logged and the connection is closed, which posts the disconnected event.
        if (!(error instanceof ConnectionClosedException)) {
            logConnectionError(connection, error);
            closeConnection(connection);
        }
    }

    // A close reported by the connection itself triggers no logging or event here; the
    // disconnected event is posted only from closeConnection.
    @Override
    public void onConnectionClosed(AsyncMessageConnection<Message> connection) {
    }

    // An idle connection is logged as a timeout and closed through closeConnection, so the domains
    // get the disconnected event.
    @Override
    public void onIdle(AsyncMessageConnection<Message> connection) {
        logConnectionTimeout(connection);
        closeConnection(connection);
    }

    // Version handshake, with no login required. For example, with protocolVersion 5 a client
    // sending 5 gets OK, while a client sending 4 gets UNSUPPORTED_VERSION with the text 5,
    // telling it the version this server speaks.
    @Override
    public void handle(InitMessage message, ManagementConnection connection) {
        int supportedVersion = message.getSupportedVersion();
        if (protocolVersion == supportedVersion) {
            sendOkMessage(connection);
        } else {
            sendErrorMessage(ErrorCode.UNSUPPORTED_VERSION, Integer.toString(protocolVersion), connection);
        }
    }

    // Checks the credentials through the administrator synchronizer. An unknown user and a
    // disabled administrator both get BAD_CREDENTIALS with the same text, so the reply does not
    // tell them apart. Every attempt, successful or not, posts an AdministratorLoginEvent to all
    // domains.
    @Override
    public void handle(LoginMessage message, ManagementConnection connection) {
        try {
            Administrator administrator = administratorService.findAdministrator(message.getUsername(), message.getPassword());
            if (administrator.isEnabled()) {
                // Marked authenticated before the OK is sent, so the client's next message already
                // passes assertAuthenticated.
                connection.setAuthenticated(administrator);
                sendOkMessage(connection);
                postAdministratorLoginEvent(connection, administrator, true);
            } else {
                sendErrorMessage(ErrorCode.BAD_CREDENTIALS, STRINGS[82], connection);
                postAdministratorLoginEvent(connection, administrator, false);
            }
        } catch (AdministratorRepository.AdministratorNotFoundException error) {
            sendErrorMessage(ErrorCode.BAD_CREDENTIALS, STRINGS[82], connection);
            // No stored administrator exists here, so the event carries an Administrator built
            // from the submitted name, used twice, the submitted password and false as its last
            // argument.
            postAdministratorLoginEvent(connection, new Administrator(message.getUsername(), message.getUsername(), message.getPassword(), false), false);
        } catch (Throwable error) {
            // Any other failure is answered with SERVER_ERROR and the stack trace; processError is
            // not used here, and no login event is posted.
            sendErrorMessage(STRINGS[81], error, connection);
        }
    }

    // Needs no login and sends no reply; closeConnection logs, closes and posts the disconnected
    // event.
    @Override
    public void handle(QuitMessage message, ManagementConnection connection) {
        closeConnection(connection);
    }

    // Returns the in-memory configuration, which is the last one set even if writing it to the
    // file failed.
    @Override
    public void handle(GetManagementServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            send(new ManagementServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(error, connection);
        }
    }

    // Synchronized so that two Set requests cannot interleave the acceptor restart and the field
    // swap. When isSameBinding reports a different binding, a new acceptor is started before
    // anything is stored. If that start throws, the error reply is sent and both the file and the
    // field keep the old configuration.
    @Override
    public synchronized void handle(SetManagementServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ServerManagementServiceConfiguration configuration = message.getConfiguration();
            if (!this.configuration.isSameBinding(configuration)) {
                startConnector(configuration);
            }
            // storeConfiguration only logs a write failure, so the OK below is sent and the new
            // configuration stays in memory even when the file was not updated.
            storeConfiguration(configuration);
            // Assigned only after the acceptor and the store have been handled, so a Get running
            // at the same time sees either the old or the new configuration, never a mix.
            this.configuration = configuration;
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[124], error, connection);
        }
    }

    // getServerParameters posts two requests to the context; a failure in either is reported
    // through processError.
    @Override
    public void handle(GetServerParametersMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ServerParameters serverParameters = getServerParameters();
            send(new ServerParametersMessage(serverParameters), connection);
        } catch (Throwable error) {
            processError(STRINGS[53], error, connection);
        }
    }

    // Statistics are built using the connection's last-statistics timestamp, which is updated only
    // after the reply is sent. If building fails, the timestamp keeps its old value and the next
    // call covers the same window again.
    @Override
    public void handle(GetServerStatisticsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ServerStatistics serverStatistics = getServerStatistics(connection);
            send(new ServerStatisticsMessage(serverStatistics), connection);
            // The domain-statistics handler reads and writes this same per-connection timestamp,
            // so server and domain polls on one connection share a single window.
            connection.setLastStatisticsDate(System.currentTimeMillis());
        } catch (Throwable error) {
            processError(STRINGS[53], error, connection);
        }
    }

    // The driver list comes from whatever answers StringArrayRequest on the context; an empty
    // answer yields an empty list in the reply.
    @Override
    public void handle(GetDbDriversMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            String[] drivers = context.post(new StringArrayRequest()).getValues();
            send(new DbDriversMessage(drivers), connection);
        } catch (Throwable error) {
            processError(STRINGS[12], error, connection);
        }
    }

    // The drivers are passed on unchanged. A failure not matched by a specific clause in
    // processError is answered with UNSUPPORTED_DB_DRIVER rather than SERVER_ERROR.
    @Override
    public void handle(SetDbDriversMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            String[] drivers = message.getDrivers();
            context.post(new StringArrayRequest2(drivers));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[30], ErrorCode.UNSUPPORTED_DB_DRIVER, error, connection);
        }
    }

    // One KeystoreRequest2 answers all four parts: certificates, public keys, key pairs and the
    // PGP keystore, which are copied into the reply in that order.
    @Override
    public void handle(GetKeysMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            KeystoreRequest2 keystores = context.post(new KeystoreRequest2());
            send(new KeysMessage(keystores.getCertificates(), keystores.getPublicKeys(), keystores.getKeyPairs(), keystores.getPgpKeystore()), connection);
        } catch (Throwable error) {
            processError(STRINGS[28], error, connection);
        }
    }

    // The Keys object is split into the same four parts, certificates, public keys, key pairs and
    // PGP keys, and posted as one KeystoreRequest; OK is sent only after the post returns.
    @Override
    public void handle(SetKeysMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            Keys keys = message.getKeys();
            context.post(new KeystoreRequest(keys.getCertificates(), keys.getPublicKeys(), keys.getKeyPairs(), keys.getPgpKeys()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[18], error, connection);
        }
    }

    // The configuration is taken from the SearchingConfigurationRequest after the context has
    // handled it.
    @Override
    public void handle(GetSearchingServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            SearchingServiceConfiguration configuration = context.post(new SearchingConfigurationRequest()).getSearchingConfiguration();
            send(new SearchingServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(STRINGS[39], error, connection);
        }
    }

    // The new searching configuration is posted as a SearchingServiceRequest, and OK follows only
    // if that post does not throw.
    @Override
    public void handle(SetSearchingServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            SearchingServiceConfiguration configuration = message.getConfiguration();
            context.post(new SearchingServiceRequest(configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[66], error, connection);
        }
    }

    // The read posts DocumentViewerConfigurationUpdateRequest and takes its configuration; the Set
    // handler below posts DocumentViewerConfigurationRequest instead.
    @Override
    public void handle(GetDocumentViewerConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DocumentViewerConfiguration configuration = context.post(new DocumentViewerConfigurationUpdateRequest()).getConfiguration();
            send(new DocumentViewerConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(STRINGS[116], error, connection);
        }
    }

    // A failure while applying the document viewer configuration comes back with the error text
    // and the stack trace.
    @Override
    public void handle(SetDocumentViewerConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DocumentViewerConfiguration configuration = message.getConfiguration();
            context.post(new DocumentViewerConfigurationRequest(configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[29], error, connection);
        }
    }

    // Reads the management-access configuration through ManagementAccessRequest; writes use
    // ManagementAccessRequest2.
    @Override
    public void handle(GetManagementAccessServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ManagementAccessServiceConfiguration configuration = context.post(new ManagementAccessRequest()).getConfiguration();
            send(new ManagementAccessServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(STRINGS[118], error, connection);
        }
    }

    // The received configuration is forwarded without checks; any validation is left to whatever
    // handles ManagementAccessRequest2.
    @Override
    public void handle(SetManagementAccessServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ManagementAccessServiceConfiguration configuration = message.getConfiguration();
            context.post(new ManagementAccessRequest2(configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[59], error, connection);
        }
    }

    // A single EmailSettingsRequest provides both the configuration and the properties that make
    // up the reply.
    @Override
    public void handle(GetEmailServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            EmailSettingsRequest emailSettings = context.post(new EmailSettingsRequest());
            send(new EmailServiceConfigurationMessage(emailSettings.getConfiguration(), emailSettings.getProperties()), connection);
        } catch (Throwable error) {
            processError(STRINGS[89], error, connection);
        }
    }

    // The descriptor is split into the same two parts, configuration and properties, that the Get
    // handler returns.
    @Override
    public void handle(SetEmailServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            EmailServiceDescriptor descriptor = message.getDescriptor();
            context.post(new EmailConfigurationRequest(descriptor.getConfiguration(), descriptor.getProperties()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[71], error, connection);
        }
    }

    // The reply has three parts taken from one WebConfigurationRequest: the web configuration, the
    // tagged properties and the data.
    @Override
    public void handle(GetWebServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            WebConfigurationRequest webSettings = context.post(new WebConfigurationRequest());
            send(new WebServiceConfigurationMessage(webSettings.getWebConfiguration(), webSettings.getTaggedProperties(), webSettings.getData()), connection);
        } catch (Throwable error) {
            processError(STRINGS[21], error, connection);
        }
    }

    // The descriptor's configuration, resources and logo are forwarded together in one
    // WebConfigurationRequest2.
    @Override
    public void handle(SetWebServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            WebServiceDescriptor descriptor = message.getDescriptor();
            context.post(new WebConfigurationRequest2(descriptor.getConfiguration(), descriptor.getResources(), descriptor.getLogo()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[94], error, connection);
        }
    }

    // Reads through JmxServiceConfigurationRequest; the Set handler posts JmxServiceConfigRequest.
    @Override
    public void handle(GetJmxServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            JmxServiceConfiguration configuration = context.post(new JmxServiceConfigurationRequest()).getConfiguration();
            send(new JmxServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(STRINGS[14], error, connection);
        }
    }

    // OK is sent only after JmxServiceConfigRequest has been handled without throwing.
    @Override
    public void handle(SetJmxServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            JmxServiceConfiguration configuration = message.getConfiguration();
            context.post(new JmxServiceConfigRequest(configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[58], error, connection);
        }
    }

    // Reads through FailoverConfigurationRequest2; writes post FailoverConfigurationRequest.
    @Override
    public void handle(GetFailoverServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            FailoverServiceConfiguration configuration = context.post(new FailoverConfigurationRequest2()).getFailoverConfiguration();
            send(new FailoverServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(STRINGS[5], error, connection);
        }
    }

    // The failover configuration is forwarded as received; a failure is answered through
    // processError with the stack trace.
    @Override
    public void handle(SetFailoverServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            FailoverServiceConfiguration configuration = message.getConfiguration();
            context.post(new FailoverConfigurationRequest(configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[79], error, connection);
        }
    }

    // Forwards address, timeout, user name, password, IP substitutor and the force-start flag in
    // one TransportRequest. OK is sent only after that post returns, so the reply waits for the
    // request's handler.
    @Override
    public void handle(SyncServerStateMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new TransportRequest(message.getAddress(), message.getTimeout(), message.getUsername(), message.getPassword(), message.getIpSubstitutor(), message.isForceStart()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[36], error, connection);
        }
    }

    // Names are copied in the domain collection's iteration order into an array sized from its
    // count; with no domains the reply carries an empty array.
    @Override
    public void handle(GetDomainNamesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            Collection domains = domainService.getDomains();
            String[] names = new String[domains.size()];
            int index = 0;
            for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
                Domain domain = (Domain) iterator.next();
                names[index++] = domain.getName();
            }
            send(new DomainNamesMessage(names), connection);
        } catch (Throwable error) {
            processError(STRINGS[9], error, connection);
        }
    }

    // Each domain's full descriptor, with its services and configurations, is built by
    // getDescriptors, which posts one request per domain.
    @Override
    public void handle(GetDomainsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DomainDescriptor[] descriptors = getDescriptors(domainService.getDomains());
            send(new DomainsMessage(descriptors), connection);
        } catch (Throwable error) {
            processError(STRINGS[47], error, connection);
        }
    }

    // The lookup runs first, so an unknown name is answered with DOMAIN_NOT_FOUND before anything
    // is posted. The domain is then put through the same request stopDomain posts, then the one
    // deleteDomain posts. The deleted event carries the Domain object fetched before removal.
    @Override
    public void handle(DeleteDomainMessage message, ManagementConnection connection) {
        // Read outside the try so the error text in the catch can name the domain.
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            context.post(new NamedRequest2(domainName));
            context.post(new NameRequest2(domainName));
            context.post(new DomainDeletedEvent(domain));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[43], domainName), error, connection);
        }
    }

    // Creates a domain in three steps: a request by name, createDomain, and createServices for its
    // configurations and services. A creation event follows. A missing login is answered without
    // rollback; any other failure undoes the work through deleteDomain by name before reporting.
    @Override
    public void handle(StoreDomainMessage message, ManagementConnection connection) {
        // Taken outside the try because the rollback in the catch needs the name.
        DomainDescriptor descriptor = message.getDescriptor();
        String name = descriptor.getName();
        try {
            connection.assertAuthenticated();
            // The same NameRequest2 that the rollback path in deleteDomain posts is sent before
            // anything is created.
            context.post(new NameRequest2(name));
            Domain domain = createDomain(descriptor);
            createServices(descriptor);
            context.post(new DomainCreatedEvent(domain, false));
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            // Best effort: deleteDomain logs its own failure and never throws, so the error reply
            // below is still sent.
            deleteDomain(name);
            processError(format(STRINGS[105], name), error, connection);
        }
    }

    // The existence check runs before the description is forwarded, and the change event is posted
    // only after the StringPairRequest succeeds.
    @Override
    public void handle(SetDomainDescriptionMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            String description = message.getDescription();
            context.post(new StringPairRequest(domainName, description));
            context.post(new DomainDescriptionChangedEvent(domainName, description));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[110], domainName), error, connection);
        }
    }

    // Starting posts DomainRequest, then fires DomainStartedEvent directly instead of posting it
    // through the context. If either step fails, stopDomain undoes a partial start before the
    // error is reported. The separate not-authenticated clause keeps a rejected client from
    // triggering that stop.
    @Override
    public void handle(StartDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            context.post(new DomainRequest(domain));
            new DomainStartedEvent(domain).fire();
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            stopDomain(domainName);
            processError(format(STRINGS[52], domainName), error, connection);
        }
    }

    // The order here is the reverse of starting: DomainStoppedEvent is fired first, then the same
    // request stopDomain posts is sent. A failure is only reported, with no undo step.
    @Override
    public void handle(StopDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            new DomainStoppedEvent(domain).fire();
            context.post(new NamedRequest2(domainName));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[31], domainName), error, connection);
        }
    }

    // Pausing goes straight to the domain service. On any failure other than a missing login, the
    // domain is stopped through stopDomain before the error is reported.
    @Override
    public void handle(PauseDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.pauseDomain(domainName);
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            stopDomain(domainName);
            processError(format(STRINGS[65], domainName), error, connection);
        }
    }

    // Resuming mirrors pausing: a failure other than a missing login stops the domain through
    // stopDomain, then the error is reported.
    @Override
    public void handle(ResumeDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.resumeDomain(domainName);
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            stopDomain(domainName);
            processError(format(STRINGS[99], domainName), error, connection);
        }
    }

    // The autostart settings come from DomainsAutoStartRequest; the Set handler posts
    // DomainsAutoStartRequest2.
    @Override
    public void handle(GetDomainsAutostartMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DomainsAutoStart start = context.post(new DomainsAutoStartRequest()).getDomainsAutoStart();
            send(new DomainsAutostartMessage(start), connection);
        } catch (Throwable error) {
            processError(STRINGS[6], error, connection);
        }
    }

    // The autostart object received is forwarded unchanged; OK follows a successful post.
    @Override
    public void handle(SetDomainsAutostartMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DomainsAutoStart autostart = message.getAutostart();
            context.post(new DomainsAutoStartRequest2(autostart));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[87], error, connection);
        }
    }

    // ServiceCreationRequest is the same request createServices uses when a whole domain is
    // stored. ServiceAddedEvent is posted only after it succeeds. If that post throws
    // ServiceDescriptorRequestException, processError answers SERVICE_EXISTS.
    @Override
    public void handle(AddServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceCreationRequest(domain, descriptor));
            context.post(new ServiceAddedEvent(domainName, descriptor));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[42], domainName), error, connection);
        }
    }

    // The removal request carries the domain name, not the Domain object; the deleted event
    // follows only after the removal post returns.
    @Override
    public void handle(DeleteServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceDescriptorRequest2(domainName, descriptor));
            context.post(new ServiceDeletedEvent(domainName, descriptor));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[20], domainName), error, connection);
        }
    }

    // Posts the same ConfigurationRequest createServices uses for each configuration, then a
    // change event naming the domain.
    @Override
    public void handle(SetServiceConfigurationMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            Configuration configuration = message.getConfiguration();
            context.post(new ConfigurationRequest(domain, configuration));
            context.post(new ServiceConfigurationChangedEvent(domainName, configuration));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[121], domainName), error, connection);
        }
    }

    // Only the descriptor and its Domain are forwarded; no event is posted for a service start.
    @Override
    public void handle(StartServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceDescriptorRequest(domain, descriptor));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[101], domainName), error, connection);
        }
    }

    // The lookup result is discarded; it serves only to turn an unknown domain into
    // DOMAIN_NOT_FOUND before ServiceRequest3 is posted.
    @Override
    public void handle(StopServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceRequest3(domainName, descriptor));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[35], domainName), error, connection);
        }
    }

    // A test request that needs no domain; OK means the ServiceStartRequest post returned without
    // throwing.
    @Override
    public void handle(TestDatastoreServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new ServiceStartRequest(message.getDescriptor()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[104], error, connection);
        }
    }

    // Like the datastore test, but posts ServiceRestartRequest with the log service descriptor.
    @Override
    public void handle(TestLogServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new ServiceRestartRequest(message.getDescriptor()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[61], error, connection);
        }
    }

    // The login, password and IP are forwarded with the descriptor. A RequestFailedException from
    // the post is answered by processError as TEST_INVALID_CREDENTIALS.
    @Override
    public void handle(TestAuthenticationServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new ServiceDescriptorRequest3(message.getDescriptor(), message.getLogin(), message.getPassword(), message.getIp()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[68], error, connection);
        }
    }

    // Statistics are requested since this connection's last-statistics timestamp. The paused flag
    // is then overwritten from the live Domain object, and the timestamp is moved only after the
    // reply is sent.
    @Override
    public void handle(GetDomainStatisticsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            DomainStatistics statistics = context.post(new DomainStatisticsRequest(domainName, connection.getLastStatisticsDate())).getStatistics();
            statistics.setPaused(domain.isPaused());
            send(new DomainStatisticsMessage(statistics), connection);
            connection.setLastStatisticsDate(System.currentTimeMillis());
        } catch (Throwable error) {
            processError(format(STRINGS[11], domainName), error, connection);
        }
    }

    // Unlike most domain handlers, this one posts ReportsRequest to the Domain object itself
    // rather than to the service context.
    @Override
    public void handle(GetReportsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Report[] reports = domainService.getDomain(domainName).post(new ReportsRequest()).getReports();
            send(new ReportsMessage(reports), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[51], domainName), error, connection);
        }
    }

    // An existence check is followed by a ReportRequest that carries the domain name and the
    // report from the message.
    @Override
    public void handle(StoreReportMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new ReportRequest(domainName, message.getReport()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[102], domainName), error, connection);
        }
    }

    // Only the report name travels with the domain name; the report itself is not needed for
    // removal.
    @Override
    public void handle(DeleteReportMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new NamedPairRequest(domainName, message.getReportName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[22], domainName), error, connection);
        }
    }

    // The reverse-proxy definition is forwarded by domain name after the domain has been confirmed
    // to exist.
    @Override
    public void handle(StoreReverseProxyMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new ResourceRequest2(domainName, message.getProxy()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[24], domainName), error, connection);
        }
    }

    // An unknown domain is rejected before NameValueRequest3 is posted with the proxy name.
    @Override
    public void handle(DeleteReverseProxyMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new NameValueRequest3(domainName, message.getProxyName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[95], domainName), error, connection);
        }
    }

    // Testing a reverse proxy needs no domain; only the descriptor is sent in
    // ResourceDescriptorRequest.
    @Override
    public void handle(TestReverseProxyMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new ResourceDescriptorRequest(message.getDescriptor()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[83], error, connection);
        }
    }

    // Rules are requested by domain name after the existence check; the array from
    // IPAccessRulesRequest2 is sent as received.
    @Override
    public void handle(GetAccessRulesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            IPAccessRule[] rules = context.post(new IPAccessRulesRequest2(domainName)).getRules();
            send(new AccessRulesMessage(rules), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[86], domainName), error, connection);
        }
    }

    // The whole rule array from the message is forwarded in one IPAccessRulesRequest.
    @Override
    public void handle(SetAccessRulesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new IPAccessRulesRequest(domainName, message.getRules()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[103], domainName), error, connection);
        }
    }

    // Accounts are collected by firing AccountsEvent on the domain and reading the array back from
    // the same event object.
    @Override
    public void handle(GetAccountsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            Account[] accounts = new AccountsEvent(domain).fire().getAccounts();
            send(new AccountsMessage(accounts), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[16], domainName), error, connection);
        }
    }

    // A null account is turned into RequestNotHandledException, so a missing account and a request
    // nobody handled both reach the ACCOUNT_NOT_FOUND reply. Any other failure, including a
    // missing login or an unknown domain, goes through processError.
    @Override
    public void handle(GetAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        String accountName = message.getAccountName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            AccountRequest accountRequest = new AccountRequest(accountName);
            Account account = domain.post(accountRequest).getAccount();
            if (account == null) {
                throw new Request.RequestNotHandledException(accountRequest);
            }
            send(new AccountMessage(account), connection);
        } catch (Request.RequestNotHandledException error) {
            sendErrorMessage(ErrorCode.ACCOUNT_NOT_FOUND, format(STRINGS[41], accountName, domainName), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[40], accountName, domainName), error, connection);
        }
    }

    // getAccountsQuotas answers an empty map when its request fails with a RequestException, so
    // that case still yields a normal reply.
    @Override
    public void handle(GetAccountQuotasMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Map accountsQuotas = getAccountsQuotas(domainService.getDomain(domainName));
            send(new AccountQuotasMessage(accountsQuotas), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[64], domainName), error, connection);
        }
    }

    // Stores an account by dispatching AccountEvent. For a login not yet in the domain, the
    // current account count is first posted as an IntRequest. For example, with 10 accounts and
    // the new login bob, IntRequest(10) is posted before bob is stored. A RequestFailureException
    // thrown anywhere in the try is answered with ACCOUNT_NOT_ALLOWED and its message.
    @Override
    public void handle(StoreAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            Account account = message.getAccount();
            // True exactly when the domain has no account with this login, so the count step runs
            // only for new accounts, not for updates.
            if ((domain.post(new AccountRequest(account.getLogin())).getAccount() == null ? 1 : 0) != 0) {
                int count = new CountEvent(domain).fire().getCount();
                context.post(new IntRequest(count));
            }
            new AccountEvent(domain, account).dispatch();
            sendOkMessage(connection);
        } catch (RequestFailureException failure) {
            sendErrorMessage(ErrorCode.ACCOUNT_NOT_ALLOWED, failure.getMessage(), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[57], domainName), error, connection);
        }
    }

    // Removal is a NamedEvent dispatched on the domain with the account name; nothing is posted to
    // the context.
    @Override
    public void handle(DeleteAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            new NamedEvent(domain, message.getAccountName()).dispatch();
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[13], domainName), error, connection);
        }
    }

    // Groups are gathered by firing GroupsEvent and reading its array afterwards, the same pattern
    // as the accounts query.
    @Override
    public void handle(GetGroupsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            Group[] groups = new GroupsEvent(domain).fire().getGroups();
            send(new GroupsMessage(groups), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[56], domainName), error, connection);
        }
    }

    // Stores the group by dispatching GroupEvent on the domain.
    @Override
    public void handle(StoreGroupMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            new GroupEvent(domain, message.getGroup()).dispatch();
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[46], domainName), error, connection);
        }
    }

    // Deleting a group fires a StringEvent that carries the group name.
    @Override
    public void handle(DeleteGroupMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            new StringEvent(domain, message.getGroupName()).fire();
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[10], domainName), error, connection);
        }
    }

    // Account templates are stored through the context by domain name after the existence check.
    @Override
    public void handle(StoreAccountTemplateMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new AccountTemplateRequest2(domainName, message.getTemplate()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[108], domainName), error, connection);
        }
    }

    // The template is identified only by its name in NamedValueRequest.
    @Override
    public void handle(DeleteAccountTemplateMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new NamedValueRequest(domainName, message.getTemplateName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[93], domainName), error, connection);
        }
    }

    // The monitors are requested from the Domain object itself with DirectoryMonitorsRequest.
    @Override
    public void handle(GetMonitorsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            DirectoryMonitor[] monitors = domainService.getDomain(domainName).post(new DirectoryMonitorsRequest()).getDirectoryMonitors();
            send(new MonitorsMessage(monitors), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[38], domainName), error, connection);
        }
    }

    // A DirectoryMonitorRequest carrying the domain name and the monitor goes to the context.
    @Override
    public void handle(StoreMonitorMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new DirectoryMonitorRequest(domainName, message.getMonitor()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[27], domainName), error, connection);
        }
    }

    // Only the monitor name is sent for removal, paired with the domain name in
    // StringPairRequest2.
    @Override
    public void handle(DeleteMonitorMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new StringPairRequest2(domainName, message.getMonitorName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[90], domainName), error, connection);
        }
    }

    // Stores the drop zone from the message through DropZoneRequest once the domain is confirmed.
    @Override
    public void handle(StoreDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new DropZoneRequest(domainName, message.getDropZone()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[72], domainName), error, connection);
        }
    }

    // Removal and purging both send only the drop-zone name, with different request types:
    // NameValueRequest2 here and KeyValueRequest below.
    @Override
    public void handle(DeleteDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new NameValueRequest2(domainName, message.getDropZoneName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[1], domainName), error, connection);
        }
    }

    // Purging posts KeyValueRequest with the domain and drop-zone names; OK follows a successful
    // post.
    @Override
    public void handle(PurgeDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new KeyValueRequest(domainName, message.getDropZoneName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[106], domainName), error, connection);
        }
    }

    // The web theme from the message is forwarded in a ThemeRequest keyed by domain name.
    @Override
    public void handle(StoreWebThemeMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new ThemeRequest(domainName, message.getTheme()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[100], domainName), error, connection);
        }
    }

    // Themes are removed by name through StringPairRequest4.
    @Override
    public void handle(DeleteWebThemeMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new StringPairRequest4(domainName, message.getThemeName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[25], domainName), error, connection);
        }
    }

    // The trading partner is stored through TradingPartnerRequest after the domain check.
    @Override
    public void handle(StoreTradingPartnerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new TradingPartnerRequest(domainName, message.getPartner()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[120], domainName), error, connection);
        }
    }

    // Trading partners are removed by name through NamedValueRequest3.
    @Override
    public void handle(DeleteTradingPartnerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new NamedValueRequest3(domainName, message.getPartnerName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[98], domainName), error, connection);
        }
    }

    // Testing a partner needs no domain; a RequestFailedException from the test becomes
    // TEST_INVALID_CREDENTIALS in processError.
    @Override
    public void handle(TestTradingPartnerMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new TradingPartnerRequest2(message.getPartner()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[49], error, connection);
        }
    }

    // An argument-free EmptyRequest2 is posted, and OK means it was handled without throwing.
    @Override
    public void handle(StartFileIndexingMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new EmptyRequest2());
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[119], error, connection);
        }
    }

    // The account is disabled and dispatched before StringPairRequest3 is posted, then re-enabled
    // afterwards unless isDisableAccount is set. If isDisableAccount is false the account ends
    // enabled; if true it stays disabled. A missing account makes setEnabled throw, which is
    // reported as SERVER_ERROR. If the request throws, the re-enable step is skipped and the
    // account stays disabled.
    @Override
    public void handle(KickUserMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            String accountName = message.getAccountName();
            Account account = domain.post(new AccountRequest(accountName)).getAccount();
            account.setEnabled(false);
            new AccountEvent(domain, account).dispatch();
            context.post(new StringPairRequest3(domainName, accountName));
            if (!message.isDisableAccount()) {
                account.setEnabled(true);
                new AccountEvent(domain, account).dispatch();
            }
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[109], domainName), error, connection);
        }
    }

    // The trigger request goes to the Domain object, not the context, carrying both the domain
    // name and the trigger name.
    @Override
    public void handle(RunTriggerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName).post(new NameValueRequest(domainName, message.getTriggerName()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[69], domainName), error, connection);
        }
    }

    // The requested number of lines travels in NamedRequest, and the log text is read from its
    // getReason. The error reply uses a fixed text, not one formatted with the domain name.
    @Override
    public void handle(GetLogMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            String log = context.post(new NamedRequest(domainName, message.getLines())).getReason();
            send(new LogMessage(log), connection);
        } catch (Throwable error) {
            processError(STRINGS[60], error, connection);
        }
    }

    // Trigger states are fetched by domain name after the existence check and sent as an array.
    @Override
    public void handle(GetTriggerStatesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            TriggerState[] states = context.post(new TriggerStatesRequest(domainName)).getTriggerStates();
            send(new TriggerStatesMessage(states), connection);
        } catch (Throwable error) {
            processError(STRINGS[97], error, connection);
        }
    }

    // The trigger to stop is identified by the id from the message, sent with the domain name in
    // TimedNameRequest.
    @Override
    public void handle(KillTriggerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new TimedNameRequest(domainName, message.getId()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[45], error, connection);
        }
    }

    // Creates the directory at the path the client sent, on the server's file system; no domain is
    // involved.
    @Override
    public void handle(CreateDirMessage message, ManagementConnection connection) {
        String path = message.getPath();
        try {
            connection.assertAuthenticated();
            FileTools.createDirectory(path);
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[63], path), error, connection);
        }
    }

    // FileTools.delete reports failure by returning false, which is turned into a bare exception
    // so processError sends SERVER_ERROR with the path in its text.
    @Override
    public void handle(DeleteDirMessage message, ManagementConnection connection) {
        String path = message.getPath();
        boolean recursive = message.getRecursive();
        try {
            connection.assertAuthenticated();
            if (!FileTools.delete(new File(path), recursive)) {
                throw new Exception();
            }
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[114], path), error, connection);
        }
    }

    // The connection is identified by the local and remote address and port, forwarded with the
    // domain name in TransferRequest.
    @Override
    public void handle(CloseDomainConnectionMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new TransferRequest(domainName, message.getLocalAddress(), message.getLocalPort(), message.getRemoteAddress(), message.getRemotePort()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[88], error, connection);
        }
    }

    // The contact collection is copied into an array sized to its count, so an empty collection
    // gives an empty array.
    @Override
    public void handle(GetContactsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            Collection collection = domainService.getDomain(domainName).post(new ContactsRequest()).getContacts();
            send(new ContactsMessage((Contact[]) collection.toArray(new Contact[collection.size()])), connection);
        } catch (Throwable error) {
            processError(format(STRINGS[117], domainName), error, connection);
        }
    }

    // Stores the contact through ContactRequest2 keyed by domain name.
    @Override
    public void handle(StoreContactMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new ContactRequest2(domainName, message.getContact()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[23], domainName), error, connection);
        }
    }

    // The whole contact object, not just a name, is sent for removal.
    @Override
    public void handle(DeleteContactMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        try {
            connection.assertAuthenticated();
            domainService.getDomain(domainName);
            context.post(new ContactRequest(domainName, message.getContact()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(format(STRINGS[2], domainName), error, connection);
        }
    }

    // Administrators come from the synchronizer, not from the context; a missing login gets its
    // own reply clause.
    @Override
    public void handle(GetAdministratorsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            Set admins = administratorService.getAdministrators();
            send(new AdministratorsMessage(admins), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[26], error, connection);
        }
    }

    // synchronize receives the new list together with this connection and its logged-in
    // administrator, so the change can be tied to the one who made it.
    @Override
    public void handle(SetAdministratorsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            administratorService.synchronize(message.getAdministrators(), connection, connection.getAdministrator());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[17], error, connection);
        }
    }

    // The log-search handlers below pass the domain name straight to the log-search service
    // without a domainService lookup. An unknown domain therefore becomes DOMAIN_NOT_FOUND only if
    // that service throws DomainNotFoundException.
    @Override
    public void handle(NewLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            logSearchService.submitSearch(message.getDomainName(), message.getSearch());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[8], error, connection);
        }
    }

    // The list of searches for the domain is sent as returned by the service.
    @Override
    public void handle(GetLogSearchesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            List searches = logSearchService.getSearches(message.getDomainName());
            send(new LogSearchesMessage(searches), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[44], error, connection);
        }
    }

    // An exported search result goes back in the same LogMessage type that GetLogMessage uses.
    @Override
    public void handle(GetLogSearchResultMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            String log = logSearchService.exportSearch(message.getDomainName(), message.getSearchName());
            send(new LogMessage(log), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[123], error, connection);
        }
    }

    // Restarts the named search through the log-search service; OK follows if it does not throw.
    @Override
    public void handle(StartLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            logSearchService.restartSearch(message.getDomainName(), message.getSearchName());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[84], error, connection);
        }
    }

    // Removes the named search; a failure is reported with its stack trace.
    @Override
    public void handle(DeleteLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            logSearchService.removeSearch(message.getDomainName(), message.getSearchName());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[15], error, connection);
        }
    }

    // The DLP handlers pass the domain name straight to the rule service, without a domainService
    // lookup.
    @Override
    public void handle(GetDlpRulesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            List rules = dlpService.getRules(message.getDomainName());
            send(new DlpRulesMessage(rules), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[62], error, connection);
        }
    }

    // The rule from the message is saved through saveRule.
    @Override
    public void handle(StoreDlpRuleMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            dlpService.saveRule(message.getDomainName(), message.getRule());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[3], error, connection);
        }
    }

    // Removal calls setRuleName with the domain and rule names from the message.
    @Override
    public void handle(DeleteDlpRuleMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            dlpService.setRuleName(message.getDomainName(), message.getRuleName());
            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(STRINGS[67], error, connection);
        }
    }

    // Prints the file, the factories, the protector and the connection set; the constructor logs
    // it at CONFIG level.
    @Override
    public String toString() {
        return STRINGS[76] + file + STRINGS[75] + connectorFactory + STRINGS[74] + sslContextFactory + STRINGS[77] + connectionProtector + STRINGS[78] + connections + '}';
    }

    // If reading the file fails, the exception propagates and the service does not start. The
    // stored configuration must be in place before startConnector, which reads the host, port and
    // timeout from it.
    @Override
    protected void actualStart() throws Exception {
        startTime = System.currentTimeMillis();
        configuration = restoreConfiguration();
        logConfiguration();
        // On the first start the connector field is still null, so the stopConnector call inside
        // does nothing.
        startConnector(configuration);
        logServiceStarted();
    }

    // The acceptor is stopped before open connections are closed, so no new connection can join
    // the set while it is being copied.
    @Override
    protected void actualStop() {
        stopConnector();
        closeConnections();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    // Any read failure propagates to actualStart.
    private ServerManagementServiceConfiguration restoreConfiguration() throws Exception {
        return file.read();
    }

    // A write failure is logged and swallowed, so the caller carries on as if the store had
    // succeeded.
    private void storeConfiguration(ServerManagementServiceConfiguration configuration) {
        try {
            file.write(configuration);
        } catch (Throwable error) {
            logStoreConfigurationError(error);
        }
    }

    // The new acceptor is started before the old one is stopped. If creating or starting it
    // throws, the old acceptor keeps running and the field is unchanged.
    private void startConnector(ServerManagementServiceConfiguration configuration) throws Exception {
        TransportAddress address = new TransportAddress(configuration.getHost(), configuration.getPort());
        AsyncConnector connector = connectorFactory.createAcceptor(address, configuration.getConnectionTimeoutMillis());
        connector.start(this);
        // At this point the field still holds the previous acceptor, so this stops the old one,
        // not the one just started.
        stopConnector();
        this.connector = connector;
    }

    // Does nothing when no acceptor has been started yet.
    private void stopConnector() {
        if (connector != null) {
            connector.stop();
        }
    }

    // A fresh SSLContext is created for each connection; the protector returns the wrapped
    // connection that replaces the original from then on.
    private AsyncMessageConnection<Message> protectConnection(AsyncMessageConnection<Message> connection) throws Exception {
        SSLContext context = sslContextFactory.create();
        return (AsyncMessageConnection) connectionProtector.protect(connection, context, null, true, false);
    }

    // Logs, closes and then posts the disconnected event to every domain; each close path in this
    // class except closeConnections goes through here.
    protected void closeConnection(Connection connection) {
        logConnectionClosed(connection);
        connection.close();
        postManagerDisconnectedEvent(connection);
    }

    // Copying under the lock and closing outside it means Connection.Closer runs without holding
    // the set's monitor. These closes do not go through closeConnection, so they post no
    // disconnected events.
    protected void closeConnections() {
        Set copy;
        synchronized (connections) {
            copy = CollectionTools.copy(connections);
        }
        Algorithms.forEach(copy, new Connection.Closer());
    }

    // Double dispatch: accept calls the handle overload for the message's runtime type, passing
    // the stored ManagementConnection.
    protected void dispatchMessage(Message message, AsyncMessageConnection<Message> connection) {
        try {
            message.accept(this, (ManagementConnection) connection.getAttribute(MANAGEMENT_CONNECTION));
        } catch (Throwable error) {
            logUnsupportedMessage(connection, message);
            send(new ErrorMessage(ErrorCode.UNSUPPORTED_MESSAGE, message.toString(), ""), connection);
        }
    }

    // Write failures are only logged, so a handler that calls send always continues as if the
    // reply had gone out.
    protected void send(Message message, AsyncMessageConnection<Message> connection) {
        try {
            logOutgoingMessage(connection, message);
            connection.write(message);
        } catch (Throwable error) {
            logSendingError(error);
        }
    }

    protected void sendOkMessage(AsyncMessageConnection<Message> connection) {
        send(new OkMessage(), connection);
    }

    // The stack trace of the error becomes the third field of the error message.
    protected void sendErrorMessage(ErrorCode code, String text, Throwable error, AsyncMessageConnection<Message> connection) {
        send(new ErrorMessage(code, text, ExceptionTools.stackTrace(error)), connection);
    }

    // Failures with no specific code are reported as SERVER_ERROR.
    protected void sendErrorMessage(String text, Throwable error, AsyncMessageConnection<Message> connection) {
        sendErrorMessage(ErrorCode.SERVER_ERROR, text, error, connection);
    }

    // Used where no throwable exists; the third field carries no stack trace.
    protected void sendErrorMessage(ErrorCode code, String text, AsyncMessageConnection<Message> connection) {
        send(new ErrorMessage(code, text, ""), connection);
    }

    protected void sendNotAuthenticatedMessage(AsyncMessageConnection<Message> connection) {
        send(new ErrorMessage(ErrorCode.NOT_AUTHENTICATED, STRINGS[122], ""), connection);
    }

    // Formats the domain name into the domain-not-found text before sending it with
    // DOMAIN_NOT_FOUND.
    protected void sendDomainNotFoundMessage(String text, AsyncMessageConnection<Message> connection) {
        sendErrorMessage(ErrorCode.DOMAIN_NOT_FOUND, format(STRINGS[111], text), connection);
    }

    // Uptime is the current time minus startTime; the three memory figures come from the JVM
    // Runtime.
    private ServerStatistics getServerStatistics(ManagementConnection connection) throws Exception {
        long elapsed = System.currentTimeMillis() - startTime;
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        int threadCount = getThreadCount();
        List domainStatistics = getDomainStatistics(connection);
        return new ServerStatistics(elapsed, maxMemory, totalMemory, freeMemory, threadCount, domainStatistics);
    }

    // One DomainStatisticsRequest is posted per domain with the same last-statistics timestamp.
    // The paused flag is overwritten from each Domain object. If any request throws, no list is
    // returned and the caller reports the error.
    private List<DomainStatistics> getDomainStatistics(ManagementConnection connection) throws Exception {
        Collection domains = domainService.getDomains();
        List list = CollectionTools.newLinkedList();
        for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
            Domain domain = (Domain) iterator.next();
            DomainStatistics statistics = context.post(new DomainStatisticsRequest(domain.getName(), connection.getLastStatisticsDate())).getStatistics();
            statistics.setPaused(domain.isPaused());
            list.add(statistics);
        }
        return list;
    }

    // Climbs from the current thread's group to the root group, whose activeCount is the JVM's
    // estimate of live threads in all groups.
    private int getThreadCount() {
        ThreadGroup threadGroup;
        for (threadGroup = Thread.currentThread().getThreadGroup(); threadGroup.getParent() != null; threadGroup = threadGroup.getParent()) {
        }
        return threadGroup.activeCount();
    }

    // The license request and the configuration list are posted first; either failing aborts the
    // reply. Interface and address lookups never throw, since their helpers return empty arrays on
    // failure.
    private ServerParameters getServerParameters() throws Exception {
        ServerLicenseRequest licenseRequest = context.post(new ServerLicenseRequest());
        Configuration[] configurations = context.post(new ConfigurationListRequest()).getConfigurations();
        return new ServerParameters(getInstallDir(), licenseRequest.getLicense(), licenseRequest.getAllowedClasses(), licenseRequest.isActive(), licenseRequest.isTemporary(), getSystemNetworkInterfaces(), getSystemInetAddresses(), getSupportedSslCiphers(), configurations);
    }

    // A failure is logged and turned into an empty array, so the parameters reply is still sent.
    protected NetworkInterfaceInfo[] getSystemNetworkInterfaces() {
        try {
            return NetworkInterfaceInfo.getSystemInterfaces();
        } catch (Throwable error) {
            logEnumeratingInterfacesError(error);
            return new NetworkInterfaceInfo[0];
        }
    }

    protected String[] getSystemInetAddresses() {
        try {
            // One fixed table entry is put at index 0, ahead of the system addresses; a failure
            // gives an empty array rather than an exception.
            List list = CollectionTools.list(NetworkInterfaceInfo.getSystemInetAddresses());
            list.add(0, STRINGS[4]);
            return (String[]) list.toArray(new String[list.size()]);
        } catch (Throwable error) {
            logEnumeratingInterfacesError(error);
            return new String[0];
        }
    }

    // Lists the cipher suites the default JSSE socket factory supports, not only the enabled ones.
    private String[] getSupportedSslCiphers() {
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    }

    // Reports the working directory with forward slashes. For example, C:\srv\mft becomes
    // C:/srv/mft; if the canonical path throws IOException, the absolute path is used instead.
    private String getInstallDir() {
        try {
            return new File("").getCanonicalPath().replace('\\', '/');
        } catch (IOException error) {
            return new File("").getAbsolutePath().replace('\\', '/');
        }
    }

    // The array is sized from the collection before iterating, and each domain's services and
    // configurations come from one ServiceConfigurationsRequest.
    private DomainDescriptor[] getDescriptors(Collection<Domain> collection) throws Exception {
        DomainDescriptor[] descriptors = new DomainDescriptor[collection.size()];
        int index = 0;
        for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
            Domain domain = (Domain) iterator.next();
            DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getDescription());
            ServiceConfigurationsRequest serviceConfigurations = context.post(new ServiceConfigurationsRequest(domain.getName()));
            descriptor.setServiceDescriptors(serviceConfigurations.getServiceDescriptors());
            descriptor.setConfigurations(serviceConfigurations.getConfigurations());
            descriptors[index++] = descriptor;
        }
        return descriptors;
    }

    // The Domain is built on this service's context and registered by posting DomainRequest3.
    private Domain createDomain(DomainDescriptor descriptor) throws Request.RequestException {
        Domain domain = new Domain(context, descriptor.getName(), descriptor.getDescription());
        context.post(new DomainRequest3(domain));
        return domain;
    }

    // Looks the domain up again through domainService, so DomainRequest3 must have registered it
    // first; otherwise this throws and the caller rolls back. Configurations are posted before the
    // service descriptors.
    private void createServices(DomainDescriptor descriptor) throws Exception {
        String name = descriptor.getName();
        Domain domain = domainService.getDomain(name);
        for (Configuration configuration : descriptor.getConfigurations()) {
            context.post(new ConfigurationRequest(domain, configuration));
        }

        for (ServiceDescriptor descriptor1 : descriptor.getServiceDescriptors()) {
            context.post(new ServiceCreationRequest(domain, descriptor1));
        }
    }

    // Posts the same NameRequest2 as the delete path, but only logs a failure, so it can be used
    // as a rollback inside a catch.
    private void deleteDomain(String text) {
        try {
            context.post(new NameRequest2(text));
        } catch (Throwable error) {
            logError(format(STRINGS[43], text), error);
        }
    }

    // Posts the same NamedRequest2 as the stop path and only logs a failure; the start, pause and
    // resume handlers use it as an undo step.
    private void stopDomain(String text) {
        try {
            context.post(new NamedRequest2(text));
        } catch (Throwable error) {
            logError(format(STRINGS[31], text), error);
        }
    }

    // Only a RequestException is turned into an empty map; any other exception still reaches the
    // caller.
    private Map getAccountsQuotas(Domain domain) throws Exception {
        try {
            return context.post(new DomainRequest4(domain)).getProperties();
        } catch (Request.RequestException error) {
            logError(STRINGS[55], error);
            return new HashMap<>();
        }
    }

    // The same event instance is posted to every domain in turn; an exception from one post stops
    // the loop and reaches onConnection's catch.
    private void postManagerConnectedEvent(AsyncMessageConnection<Message> connection) {
        Collection domains = domainService.getDomains();
        ManagerConnectedEvent event = new ManagerConnectedEvent(connection.getLocalAddress(), connection.getRemoteAddress());
        for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
            Domain domain = (Domain) iterator.next();
            domain.post(event);
        }
    }

    // Builds the event from the connection's addresses and posts it to each domain, as the
    // connected event does.
    private void postManagerDisconnectedEvent(Connection connection) {
        Collection domains = domainService.getDomains();
        ManagerDisconnectedEvent event = new ManagerDisconnectedEvent(connection.getLocalAddress(), connection.getRemoteAddress());
        for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
            Domain domain = (Domain) iterator.next();
            domain.post(event);
        }
    }

    // The event records the connection's addresses, the administrator and whether the login
    // succeeded.
    private void postAdministratorLoginEvent(ManagementConnection connection, Administrator administrator, boolean success) {
        Collection domains = domainService.getDomains();
        AdministratorLoginEvent event = new AdministratorLoginEvent(connection.getLocalAddress(), connection.getRemoteAddress(), administrator, success);
        for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
            Domain domain = (Domain) iterator.next();
            domain.post(event);
        }
    }

    // Used where no error text applies; the reply then carries no message text.
    private void processError(Throwable error, ManagementConnection connection) {
        processError("", ErrorCode.SERVER_ERROR, error, connection);
    }

    private void processError(String text, Throwable error, ManagementConnection connection) {
        processError(text, ErrorCode.SERVER_ERROR, error, connection);
    }

    // Rethrows the error so that a catch clause picks the reply; the first matching clause wins,
    // so the order of the clauses decides the error code. Only the final clause uses the caller's
    // text and code and includes a stack trace. The aborted-request clause also logs; the other
    // specific clauses answer without logging.
    private void processError(String text, ErrorCode code, Throwable error, ManagementConnection connection) {
        try {
            throw error;
        } catch (ManagementConnection.NotAuthenticatedException ex) {
            sendNotAuthenticatedMessage(connection);
        } catch (DomainService.DomainNotFoundException ex) {
            // The reply names the domain stored in the exception, which may differ from the name
            // in the caller's text.
            sendDomainNotFoundMessage(ex.domainName, connection);
        } catch (RequestAbortedException aborted) {
            logError(STRINGS[33], aborted);
            sendErrorMessage(ErrorCode.OPERATION_NOT_ALLOWED, STRINGS[33], connection);
        } catch (ServiceDescriptorRequestException ex) {
            sendErrorMessage(ErrorCode.SERVICE_EXISTS, STRINGS[34], connection);
        } catch (RequestFailedException failed) {
            sendErrorMessage(ErrorCode.TEST_INVALID_CREDENTIALS, STRINGS[32], connection);
        } catch (Throwable ex) {
            logError(text, ex);
            sendErrorMessage(code, text, ex, connection);
        }
    }

    // Each log method checks isLoggable first, so the message strings are built only when that
    // level is enabled.
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[107]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // Logs the collaborators through toString when CONFIG level is enabled.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[113], error);
        }
    }

    private void logConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            // Logs the configuration that was just read from the file.
            logger.log(Level.CONFIG, STRINGS[37] + configuration);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // Logs the address the acceptor actually bound, read from the connector set in
            // startConnector.
            logger.log(Level.INFO, STRINGS[73] + connector.getBoundAddress());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[48]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[112]);
        }
    }

    private void logConnectionCreated(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            // Connection messages are format strings filled with the local and remote addresses.
            logger.log(Level.INFO, format(STRINGS[92], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logConnectionStartingError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[19], error);
        }
    }

    private void logConnectionTimeout(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, format(STRINGS[7], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logConnectionError(Connection connection, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, format(STRINGS[115], connection.getLocalAddress(), connection.getRemoteAddress()), error);
        }
    }

    private void logConnectionClosed(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, format(STRINGS[54], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logOutgoingMessage(Connection connection, Message message) {
        if (logger.isLoggable(Level.FINE)) {
            // At FINE level the full outgoing message is included through its toString.
            logger.log(Level.FINE, format(STRINGS[0], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logSendingError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[96], error);
        }
    }

    private void logIncomingMessage(Message message, Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            // Incoming messages are logged in full at FINE level before they are dispatched.
            logger.log(Level.FINE, format(STRINGS[85], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logUnsupportedMessage(Connection connection, Object message) {
        if (logger.isLoggable(Level.WARNING)) {
            // Logged at WARNING together with both addresses and the message that could not be
            // dispatched.
            logger.log(Level.WARNING, format(STRINGS[91], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logEnumeratingInterfacesError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[70], error);
        }
    }

    private void logStoreConfigurationError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[80], error);
        }
    }

    // Shared by processError and the best-effort helpers; logs at WARNING with the throwable
    // attached.
    private void logError(String text, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, text, error);
        }
    }

    // First step of decoding an entry of the string table.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed at this step; longer inputs go on unchanged as a
        // char array.
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        // Works in place on the array from prepare, so that array is overwritten.
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            int key;
            // The key cycles with the position. For example, index 7 gives 7 % 5 = 2, which
            // selects the case 2 key, and index 10 starts the cycle again at case 0.
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // Interning makes identical results share one String instance.
        return new String(chars).intern();
    }
}
