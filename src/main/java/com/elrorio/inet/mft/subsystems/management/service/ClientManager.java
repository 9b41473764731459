/*
 * Gives a client program typed, blocking calls for administering a remote server over one
 * SSL-protected message connection. open() builds the connection from the current
 * ManagerConfiguration and wraps it through the SSL protector. It then sends an init message
 * carrying the protocol version, followed by a login message, in that order. Every public
 * operation builds one request message and hands it to request(), which writes it, reads one
 * reply, turns an error reply into an exception and casts the reply to the type the caller
 * expects. The connection field is the shared state; request, open and the configuration accessors
 * lock the instance, and a failed write leads to one reconnect and one resend.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ConnectorFactory;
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
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;
import com.elrorio.util.net.ssl.SSLContextFactory;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Holds at most one connection at a time, and a null connection means closed. Callers must call
 * open() first, because request() throws a ManagerIOException while no connection is open. Calling
 * close() when done sends a quit message before the connection is dropped.
 */
public class ClientManager implements Manager {

    /**
     * Sent inside the InitMessage on every open, including each open done by reconnect().
     */
    private final int protocolVersion;
    private final ConnectorFactory connectorFactory;
    private final SSLContextFactory sslContextFactory;
    /**
     * Wraps each newly connected channel with a fresh SSLContext before any message is written on
     * it.
     */
    private final SslConnectionProtector connectionProtector;
    private final Logger logger;
    /**
     * Read only when a connection is opened, so replacing it affects the next open or reconnect
     * and not a connection that is already live.
     */
    private ManagerConfiguration configuration;
    /**
     * Null until open() succeeds and again after close(); a non-null connection that has closed
     * also counts as not open, as isOpen() shows.
     */
    private SyncMessageConnection<Message> connection;

    public ClientManager(int protocolVersion, ConnectorFactory connectorFactory,
                         SSLContextFactory sslContextFactory, SslConnectionProtector connectionProtector,
                         ManagerConfiguration configuration) {
        this.protocolVersion = protocolVersion;
        // The three collaborators must be non-null, while protocolVersion is taken as given; the
        // configuration is checked by setConfiguration below.
        Assert.notNull(connectorFactory);
        this.connectorFactory = connectorFactory;
        Assert.notNull(sslContextFactory);
        this.sslContextFactory = sslContextFactory;
        Assert.notNull(connectionProtector);
        this.connectionProtector = connectionProtector;
        // STRINGS is a static field, so it is built before any instance exists and the index
        // lookup here already sees decoded text.
        this.logger = Logger.getLogger(STRINGS[4]);
        setConfiguration(configuration);
    }

    @Override
    public synchronized void open() throws ManagerException {
        // A second open without a close fails here, before any socket is created.
        Assert.isValidState(!isOpen(), STRINGS[2]);
        try {
            // connect() already turns every failure into a ManagerIOException, which
            // managerException in the catch below returns unchanged.
            connection = connect();
            logConnectionOpened();
            // exchange is used instead of request, so a write failure during the handshake is not
            // retried through reconnect(), which would call open() again. The init message goes
            // first so the server has the protocol version before any credentials arrive.
            exchange(new InitMessage(protocolVersion));
            // Credentials are read from the configuration at this moment; a refused login comes
            // back as an error reply and is raised by assertNoErrors inside exchange.
            exchange(new LoginMessage(configuration.getUsername(), configuration.getPassword()));
        } catch(Exception e) {
            // Any failure, including a refused login, tears the connection down so the object is
            // closed again and open() can be retried.
            close();
            throw managerException(e);
        }
    }

    @Override
    public void close() {
        // Does nothing when no connection is held, so calling close() twice is harmless.
        if(connection != null) {
            // quit() catches and logs its own errors, so a quit message that cannot be written
            // does not stop the close and the reset below.
            quit();
            connection.close();
            connection = null;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        // Both checks are needed: the field stays set after the transport has closed, until
        // close() clears it.
        return connection != null && ! connection.isClosed();
    }

    public synchronized ManagerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Rejects null; the new settings are used at the next open() or reconnect(), not by the
     * current connection.
     */
    public synchronized void setConfiguration(ManagerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Each get/set pair in this class follows one pattern: the getter sends a request with no
     * payload and unwraps the typed reply, and the setter sends the whole object and only checks
     * that no error came back.
     */
    public ServerManagementServiceConfiguration getServerManagementServiceConfiguration() throws ManagerException {
        // The reply is cast to the declared message type by an unchecked cast in request(), so a
        // reply of another type would raise ClassCastException here in the caller rather than a
        // ManagerException.
        ManagementServiceConfigurationMessage message = request(new GetManagementServiceConfigurationMessage());
        return message.getConfiguration();
    }

    public void setServerManagementServiceConfiguration(ServerManagementServiceConfiguration configuration) throws ManagerException {
        request(new SetManagementServiceConfigurationMessage(configuration));
    }

    /**
     * Parameters and statistics are read-only here; there is no matching setter for either.
     */
    public ServerParameters getServerParameters() throws ManagerException {
        ServerParametersMessage message = request(new GetServerParametersMessage());
        return message.getParameters();
    }

    public ServerStatistics getServerStatistics() throws ManagerException {
        ServerStatisticsMessage message = request(new GetServerStatisticsMessage());
        return message.getStatistics();
    }

    public Set<Administrator> getAdministrators() throws ManagerException {
        AdministratorsMessage message = request(new GetAdministratorsMessage());
        return message.getAdministrators();
    }

    /**
     * The whole set is sent in one message and the reply carries no data.
     */
    public void setAdministrators(Set<Administrator> administrators) throws ManagerException {
        request(new SetAdministratorsMessage(administrators));
    }

    /**
     * Driver names travel as a plain String array in both directions.
     */
    public String[] getDbDrivers() throws ManagerException {
        DbDriversMessage message = request(new GetDbDriversMessage());
        return message.getDrivers();
    }

    public void setDbDrivers(String[] drivers) throws ManagerException {
        request(new SetDbDriversMessage(drivers));
    }

    public Keys getKeys() throws ManagerException {
        KeysMessage message = request(new GetKeysMessage());
        return message.getKeys();
    }

    /**
     * The Keys object is sent as one unit; this client does no checking of its contents.
     */
    public void setKeys(Keys keys) throws ManagerException {
        request(new SetKeysMessage(keys));
    }

    public SearchingServiceConfiguration getSearchingServiceConfiguration() throws ManagerException {
        SearchingServiceConfigurationMessage message = request(new GetSearchingServiceConfigurationMessage());
        return message.getConfiguration();
    }

    public void setSearchingServiceConfiguration(SearchingServiceConfiguration configuration) throws ManagerException {
        request(new SetSearchingServiceConfigurationMessage(configuration));
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() throws ManagerException {
        DocumentViewerConfigurationMessage message = request(new GetDocumentViewerConfigurationMessage());
        return message.getConfiguration();
    }

    public void setDocumentViewerConfiguration(DocumentViewerConfiguration configuration) throws ManagerException {
        request(new SetDocumentViewerConfigurationMessage(configuration));
    }

    public ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() throws ManagerException {
        ManagementAccessServiceConfigurationMessage message = request(new GetManagementAccessServiceConfigurationMessage());
        return message.getConfiguration();
    }

    public void setManagementAccessServiceConfiguration(ManagementAccessServiceConfiguration configuration) throws ManagerException {
        request(new SetManagementAccessServiceConfigurationMessage(configuration));
    }

    public EmailServiceDescriptor getEmailServiceConfiguration() throws ManagerException {
        EmailServiceConfigurationMessage message = request(new GetEmailServiceConfigurationMessage());
        return message.getDescriptor();
    }

    public void setEmailServiceConfiguration(EmailServiceDescriptor descriptor) throws ManagerException {
        request(new SetEmailServiceConfigurationMessage(descriptor));
    }

    public WebServiceDescriptor getWebServiceConfiguration() throws ManagerException {
        WebServiceConfigurationMessage message = request(new GetWebServiceConfigurationMessage());
        return message.getDescriptor();
    }

    public void setWebServiceConfiguration(WebServiceDescriptor descriptor) throws ManagerException {
        request(new SetWebServiceConfigurationMessage(descriptor));
    }

    public JmxServiceConfiguration getJmxServiceConfiguration() throws ManagerException {
        JmxServiceConfigurationMessage message = request(new GetJmxServiceConfigurationMessage());
        return message.getConfiguration();
    }

    public void setJmxServiceConfiguration(JmxServiceConfiguration configuration) throws ManagerException {
        request(new SetJmxServiceConfigurationMessage(configuration));
    }

    public FailoverServiceConfiguration getFailoverServiceConfiguration() throws ManagerException {
        FailoverServiceConfigurationMessage message = request(new GetFailoverServiceConfigurationMessage());
        return message.getConfiguration();
    }

    public void setFailoverServiceConfiguration(FailoverServiceConfiguration configuration) throws ManagerException {
        request(new SetFailoverServiceConfigurationMessage(configuration));
    }

    /**
     * Host and port are packed into a TransportAddress here, and the other arguments are forwarded
     * unchanged in the message. The call returns once the server replies without an error.
     */
    public void syncServerState(String host, int port, long timeout, String username,
                                String password, IPSubstitutor ipSubstitutor, boolean ignoreSslErrors)
            throws ManagerException {
        SyncServerStateMessage message = new SyncServerStateMessage(
                new TransportAddress(host, port),
                timeout, username, password, ipSubstitutor, ignoreSslErrors
        );
        request(message);
    }

    public String[] getDomainNames() throws ManagerException {
        DomainNamesMessage message = request(new GetDomainNamesMessage());
        return message.getNames();
    }

    /**
     * Returns the descriptors exactly as the reply carries them; no caching is done, so each call
     * is one round trip.
     */
    public DomainDescriptor[] getDomains() throws ManagerException {
        DomainsMessage message = request(new GetDomainsMessage());
        return message.getDescriptors();
    }

    /**
     * Fetches the full domain list on every call and scans it in order, returning the first
     * descriptor whose name equals the argument. For example, asking for a name that is not in the
     * list costs one round trip and then fails below.
     */
    public DomainDescriptor getDomain(String name) throws ManagerException {
        for(DomainDescriptor each : getDomains()) {
            if(each.getName().equals(name)) {
                return each;
            }
        }
        // No match, a null name included, ends in a ManagerException built from the format string
        // at index 0 with the requested name as its argument.
        throw new ManagerException(String.format(STRINGS[0], name));
    }

    /**
     * Domain lifecycle calls name the domain only by its string name; whether that name exists is
     * decided by the server and reported as an error reply.
     */
    public void deleteDomain(String domainName) throws ManagerException {
        request(new DeleteDomainMessage(domainName));
    }

    public void storeDomain(DomainDescriptor descriptor) throws ManagerException {
        request(new StoreDomainMessage(descriptor));
    }

    public void setDomainDescription(String domainName, String description) throws ManagerException {
        request(new SetDomainDescriptionMessage(domainName, description));
    }

    public void startDomain(String domainName) throws ManagerException {
        request(new StartDomainMessage(domainName));
    }

    public void stopDomain(String domainName) throws ManagerException {
        request(new StopDomainMessage(domainName));
    }

    public void pauseDomain(String domainName) throws ManagerException {
        request(new PauseDomainMessage(domainName));
    }

    public void resumeDomain(String domainName) throws ManagerException {
        request(new ResumeDomainMessage(domainName));
    }

    /**
     * Statistics are fetched for one named domain per call.
     */
    public DomainStatistics getDomainStatistics(String domainName) throws ManagerException {
        DomainStatisticsMessage message = request(new GetDomainStatisticsMessage(domainName));
        return message.getStatistics();
    }

    /**
     * The autostart settings cover all domains in one object and are read or written as a unit.
     */
    public DomainsAutoStart getDomainsAutostart() throws ManagerException {
        DomainsAutostartMessage message = request(new GetDomainsAutostartMessage());
        return message.getAutostart();
    }

    public void setDomainsAutostart(DomainsAutoStart autostart) throws ManagerException {
        request(new SetDomainsAutostartMessage(autostart));
    }

    /**
     * Service calls pass the domain name plus the service descriptor; the reply carries no data
     * and is only checked for an error.
     */
    public void addService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        request(new AddServiceMessage(domainName, descriptor));
    }

    public void deleteService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        request(new DeleteServiceMessage(domainName, descriptor));
    }

    public void setServiceConfiguration(String domainName, Configuration configuration) throws ManagerException {
        request(new SetServiceConfigurationMessage(domainName, configuration));
    }

    public void startService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        request(new StartServiceMessage(domainName, descriptor));
    }

    public void stopService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        request(new StopServiceMessage(domainName, descriptor));
    }

    /**
     * The test calls take only a descriptor and no domain name, and succeed when the server sends
     * back anything other than an error reply.
     */
    public void testDatastoreService(ServiceDescriptor descriptor) throws ManagerException {
        request(new TestDatastoreServiceMessage(descriptor));
    }

    public void testLogService(ServiceDescriptor descriptor) throws ManagerException {
        request(new TestLogServiceMessage(descriptor));
    }

    /**
     * Username, password and realm are forwarded to the server as given.
     */
    public void testAuthenticationService(ServiceDescriptor descriptor, String username,
                                          String password, String realm) throws ManagerException {
        request(new TestAuthenticationServiceMessage(descriptor, username, password, realm));
    }

    /**
     * Reports are listed per domain and deleted by report name, while storing sends the whole
     * Report.
     */
    public Report[] getReports(String domainName) throws ManagerException {
        ReportsMessage message = request(new GetReportsMessage(domainName));
        return message.getReports();
    }

    public void storeReport(String domainName, Report report) throws ManagerException {
        request(new StoreReportMessage(domainName, report));
    }

    public void deleteReport(String domainName, String reportName) throws ManagerException {
        request(new DeleteReportMessage(domainName, reportName));
    }

    /**
     * A reverse proxy is stored from a ResourceDescriptor but deleted by its name.
     */
    public void storeReverseProxy(String domainName, ResourceDescriptor proxyDescriptor) throws ManagerException {
        request(new StoreReverseProxyMessage(domainName, proxyDescriptor));
    }

    public void deleteReverseProxy(String domainName, String proxyName) throws ManagerException {
        request(new DeleteReverseProxyMessage(domainName, proxyName));
    }

    public void testReverseProxy(ResourceDescriptor proxyDescriptor) throws ManagerException {
        request(new TestReverseProxyMessage(proxyDescriptor));
    }

    /**
     * Access rules travel as a whole array for one domain in both directions.
     */
    public IPAccessRule[] getAccessRules(String domainName) throws ManagerException {
        AccessRulesMessage message = request(new GetAccessRulesMessage(domainName));
        return message.getRules();
    }

    public void setAccessRules(String domainName, IPAccessRule[] rules) throws ManagerException {
        request(new SetAccessRulesMessage(domainName, rules));
    }

    /**
     * Lists every account of the domain in one reply; getAccount below fetches a single one by
     * name.
     */
    public Account[] getAccounts(String domainName) throws ManagerException {
        AccountsMessage message = request(new GetAccountsMessage(domainName));
        return message.getAccounts();
    }

    public Account getAccount(String domainName, String accountName) throws ManagerException {
        AccountMessage message = request(new GetAccountMessage(domainName, accountName));
        return message.getAccount();
    }

    /**
     * The quotas come back as a raw Map taken straight from the reply; its key and value types are
     * not fixed by this signature.
     */
    public Map getAccountQuotas(String domainName) throws ManagerException {
        AccountQuotasMessage message = request(new GetAccountQuotasMessage(domainName));
        return message.getQuotas();
    }

    public void storeAccount(String domainName, Account account) throws ManagerException {
        request(new StoreAccountMessage(domainName, account));
    }

    public void deleteAccount(String domainName, String accountName) throws ManagerException {
        request(new DeleteAccountMessage(domainName, accountName));
    }

    /**
     * Groups, account templates, monitors, drop zones, web themes and trading partners follow the
     * same shape: store sends the object, delete sends its name within the domain.
     */
    public Group[] getGroups(String domainName) throws ManagerException {
        GroupsMessage message = request(new GetGroupsMessage(domainName));
        return message.getGroups();
    }

    public void storeGroup(String domainName, Group group) throws ManagerException {
        request(new StoreGroupMessage(domainName, group));
    }

    public void deleteGroup(String domainName, String groupName) throws ManagerException {
        request(new DeleteGroupMessage(domainName, groupName));
    }

    public void storeAccountTemplate(String domainName, AccountTemplate template) throws ManagerException {
        request(new StoreAccountTemplateMessage(domainName, template));
    }

    public void deleteAccountTemplate(String domainName, String templateName) throws ManagerException {
        request(new DeleteAccountTemplateMessage(domainName, templateName));
    }

    public DirectoryMonitor[] getMonitors(String domainName) throws ManagerException {
        MonitorsMessage message = request(new GetMonitorsMessage(domainName));
        return message.getMonitors();
    }

    public void storeMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        request(new StoreMonitorMessage(domainName, monitor));
    }

    public void deleteMonitor(String domainName, String monitorName) throws ManagerException {
        request(new DeleteMonitorMessage(domainName, monitorName));
    }

    public void storeDropZone(String domainName, DropZoneDescriptor descriptor) throws ManagerException {
        request(new StoreDropZoneMessage(domainName, descriptor));
    }

    public void deleteDropZone(String domainName, String dropZoneName) throws ManagerException {
        request(new DeleteDropZoneMessage(domainName, dropZoneName));
    }

    /**
     * Purge and delete both address a drop zone by domain and name, but they are separate message
     * types on the server side.
     */
    public void purgeDropZone(String domainName, String dropZoneName) throws ManagerException {
        request(new PurgeDropZoneMessage(domainName, dropZoneName));
    }

    public void storeWebTheme(String domainName, WebTheme theme) throws ManagerException {
        request(new StoreWebThemeMessage(domainName, theme));
    }

    public void deleteWebTheme(String domainName, String themeName) throws ManagerException {
        request(new DeleteWebThemeMessage(domainName, themeName));
    }

    public void storeTradingPartner(String domainName, TradingPartner partner) throws ManagerException {
        request(new StoreTradingPartnerMessage(domainName, partner));
    }

    public void deleteTradingPartner(String domainName, String partnerName) throws ManagerException {
        request(new DeleteTradingPartnerMessage(domainName, partnerName));
    }

    public void testTradingPartner(TradingPartner partner) throws ManagerException {
        request(new TestTradingPartnerMessage(partner));
    }

    public Contact[] getContacts(String domainName) throws ManagerException {
        ContactsMessage message = request(new GetContactsMessage(domainName));
        return message.getContacts();
    }

    public void storeContact(String domainName, Contact contact) throws ManagerException {
        request(new StoreContactMessage(domainName, contact));
    }

    /**
     * Contacts are deleted by passing the whole Contact object, unlike the other delete calls
     * here, which pass a name.
     */
    public void deleteContact(String domainName, Contact contact) throws ManagerException {
        request(new DeleteContactMessage(domainName, contact));
    }

    public void startFileIndexing() throws ManagerException {
        request(new StartFileIndexingMessage());
    }

    /**
     * onlyInactive is forwarded unchanged to the server.
     */
    public void kickUser(String domainName, String username, boolean onlyInactive) throws ManagerException {
        request(new KickUserMessage(domainName, username, onlyInactive));
    }

    public void runTrigger(String domainName, String triggerName) throws ManagerException {
        request(new RunTriggerMessage(domainName, triggerName));
    }

    /**
     * limit is forwarded unchanged, and the log arrives as a single string in the reply's data.
     */
    public String getLog(String domainName, int limit) throws ManagerException {
        LogMessage message = request(new GetLogMessage(domainName, limit));
        return message.getData();
    }

    /**
     * Trigger states come back as an array for one domain.
     */
    public TriggerState[] getTriggerStates(String domainName) throws ManagerException {
        TriggerStatesMessage message = request(new GetTriggerStatesMessage(domainName));
        return message.getStates();
    }

    /**
     * A trigger is stopped by a numeric connection id rather than by its name.
     */
    public void killTrigger(String domainName, long connectionId) throws ManagerException {
        request(new KillTriggerMessage(domainName, connectionId));
    }

    /**
     * All five connection fields are forwarded as given.
     */
    public void closeDomainConnection(String domainName, String username, int timeout, String ip,
                                      int port) throws ManagerException {
        request(new CloseDomainConnectionMessage(domainName, username, timeout, ip, port));
    }

    public void newLogSearch(String domainName, LogSearch search) throws ManagerException {
        request(new NewLogSearchMessage(domainName, search));
    }

    /**
     * Log searches are returned as a List, unlike most other collections in this class, which are
     * arrays.
     */
    public List<LogSearch> getLogSearches(String domainName) throws ManagerException {
        LogSearchesMessage message = request(new GetLogSearchesMessage(domainName));
        return message.getSearches();
    }

    /**
     * The result uses LogMessage, the same reply type as getLog, and returns its data string.
     */
    public String getLogSearchResult(String domainName, String searchName) throws ManagerException {
        LogMessage message = request(new GetLogSearchResultMessage(domainName, searchName));
        return message.getData();
    }

    public void startLogSearch(String domainName, String searchName) throws ManagerException {
        request(new StartLogSearchMessage(domainName, searchName));
    }

    public void deleteLogSearch(String domainName, String searchName) throws ManagerException {
        request(new DeleteLogSearchMessage(domainName, searchName));
    }

    /**
     * DLP rules are listed as a List and deleted by rule name.
     */
    public List<DlpRule> getDlpRules(String domainName) throws ManagerException {
        DlpRulesMessage message = request(new GetDlpRulesMessage(domainName));
        return message.getRules();
    }

    public void storeDlpRule(String domainName, DlpRule rule) throws ManagerException {
        request(new StoreDlpRuleMessage(domainName, rule));
    }

    public void deleteDlpRule(String domainName, String ruleName) throws ManagerException {
        request(new DeleteDlpRuleMessage(domainName, ruleName));
    }

    public void createDirectory(String path) throws ManagerException {
        request(new CreateDirMessage(path));
    }

    /**
     * The recursive flag is sent with the path; what a non-recursive delete of a non-empty
     * directory does is left to the server.
     */
    public void deleteDirectory(String path, boolean recursive) throws ManagerException {
        request(new DeleteDirMessage(path, recursive));
    }

    /**
     * Reads host, port and connection timeout from the current configuration, connects through the
     * factory's connector, and wraps the result with protect().
     */
    protected SyncMessageConnection<Message> connect() throws Exception {
        try {
            TransportAddress address = new TransportAddress(configuration.getHost(), configuration.getPort());
            ConnectionDescriptor descriptor = new ConnectionDescriptor(address, configuration.getConnectionTimeout());
            // The connector's result is cast to a raw SyncMessageConnection; a result of any other
            // type fails here and is wrapped below like any other error.
            return protect((SyncMessageConnection) connectorFactory.createConnector(descriptor).connect());
        } catch(Exception e) {
            // Every failure, protect() included, becomes a ManagerIOException, so open() sees
            // connection problems as one type.
            throw new ManagerIOException(e);
        }
    }

    /**
     * Locks the instance for a whole round trip, so concurrent callers never interleave their
     * writes and reads on the shared connection.
     */
    @SuppressWarnings("unchecked")
    protected synchronized <T> T request(Message message) throws ManagerException {
        // Fails fast with a ManagerIOException when open() has not succeeded or the connection has
        // closed; no reconnect is tried in that case.
        assertNotClosed();
        try {
            try {
                return (T) exchange(message);
            } catch(WriteException e) {
                // Only a WriteException triggers recovery: reconnect() closes the connection,
                // reopens it with init and login, and the same message is sent once more. A
                // failure on that resend, or any other exception from the first attempt, goes to
                // the outer catch.
                reconnect();
                return (T) exchange(message);
            }
        } catch(Exception e) {
            // managerException maps the cause, so every exception thrown from this method is a
            // ManagerException type.
            throw managerException(e);
        }
    }

    /**
     * Performs one write-then-read round trip with no locking of its own; open() and request()
     * call it while holding the instance lock. The reply is matched to the request only by its
     * position, read right after the write.
     */
    @SuppressWarnings("unchecked")
	protected <T> T exchange(Message message) throws ConnectionException, ManagerException {
        logOutgoingMessage(message);
        connection.write(message);
        Message response = connection.read();
        logIncomingMessage(response);
        // An ErrorMessage reply is turned into an exception before the unchecked cast, so a caller
        // never receives one as a result.
        assertNoErrors(response);
        return (T) response;
    }

    /**
     * Writes the quit message without waiting for a reply, and logs only after the write, so the
     * log records messages that were actually sent.
     */
    protected void quit() {
        try {
            QuitMessage message = new QuitMessage();
            connection.write(message);
            logOutgoingMessage(message);
        } catch(Exception e) {
            // Errors are logged at WARNING and swallowed, so close() can go on and release the
            // connection.
            logErrorSendingQuit(e);
        }
    }

    /**
     * Runs inside request() while the instance lock is held; open() is synchronized too, and Java
     * monitors are reentrant, so this does not deadlock. If open() fails, its ManagerException
     * reaches request()'s outer catch and is returned unchanged.
     */
    protected void reconnect() throws ManagerException {
        close();
        open();
    }

    /**
     * Builds a new SSLContext from the factory for every connection and hands it to the protector
     * with the fixed extra arguments shown. The result is cast back to a message connection.
     */
    protected SyncMessageConnection<Message> protect(SyncMessageConnection<Message> connection) throws Exception {
        SSLContext context = sslContextFactory.create();
        return (SyncMessageConnection<Message>) connectionProtector.protect(connection, context, null, false, true);
    }

    /**
     * Rethrows the exception and catches it again to dispatch on its runtime type: a
     * ConnectionException becomes a ManagerIOException, a ManagerException is returned as is, and
     * anything else is wrapped. Callers then throw the returned value. For example, the
     * ManagerIOException produced by connect() comes back unchanged, because it is itself a
     * ManagerException.
     */
    protected ManagerException managerException(Exception e) {
        try {
            throw e;
        } catch(ConnectionException e1){
            return new ManagerIOException(e1);
        } catch(ManagerException e1) {
            return e1;
        } catch(Exception e1) {
            return new ManagerException(e);
        }
    }

    private void assertNotClosed() throws ManagerException {
        if(!isOpen()) {
            // Thrown as a ManagerIOException so that callers see a closed connection the same way
            // as a transport failure.
            throw new ManagerIOException(STRINGS[7]);
        }
    }

    /**
     * Copies the code, description and details from an error reply into a ManagerRemoteException;
     * any other message type passes without effect.
     */
    protected void assertNoErrors(Message message) throws ManagerException {
        if( message instanceof ErrorMessage) {
            ErrorMessage error = (ErrorMessage) message;
            throw new ManagerRemoteException(error.getCode(), error.getDescription(), error.getDetails());
        }
    }

    private void logConnectionOpened() {
        // Guarded by isLoggable, so the String.format work is skipped when FINE is off.
        if(logger.isLoggable(Level.FINE)){
            logger.log(Level.FINE, String.format(STRINGS[5], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logOutgoingMessage(Message message) {
        if(logger.isLoggable(Level.FINE)){
            // Uses the same three arguments as the incoming-message log: local address, remote
            // address and the message.
            logger.log(Level.FINE, String.format(STRINGS[1],
                    connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logIncomingMessage(Message message) {
        if(logger.isLoggable(Level.FINE)){
            logger.log(Level.FINE, String.format(STRINGS[6],
                    connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logErrorSendingQuit(Exception e) {
        // Passes the exception itself to the logger, so its stack trace is kept.
        if(logger.isLoggable(Level.WARNING)){
            logger.log(Level.WARNING, STRINGS[8], e);
        }
    }

    /**
     * Table of messages, format strings and the logger name, decoded once at class initialization.
     * The code reads these entries by fixed index, so entries must not be reordered: 0, 1, 5 and 6
     * are passed to String.format, 2, 7 and 8 are plain messages, and 4 names the logger.
     */
    private static final String[] STRINGS = {
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars(""))
    };

	/**
	 * Turns a source string into a new char array for decodeXorString.
	 */
	private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character string gets this extra XOR with 0x34 on its single char; any other
        // length is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // XORs each character with a 5-value repeating key
    private static String decodeXorString(char[] source){
        // Works on the given array in place; toXorChars builds that array with toCharArray, which
        // returns a new array, so nothing shared is changed.
        char[] chars = source;
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // key 62, and index 10 starts the cycle again at key 48.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 52;
                    break;
            }
            // XOR on a char keeps the value within 16 bits, and XORing with the same key twice
            // gives back the input.
            chars[i] ^= key;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
