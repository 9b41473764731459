package com.elrorio.inet.mft.management.client.api;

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
import com.elrorio.inet.mft.ServerLicense;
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
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountStatus;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SSLParametersFile;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The entry point to FTP Server's Management System.
 */
@SuppressObfuscation
public final class ManagerSubsystem {

    public static final String DEFAULT_SSL_PARAMETERS_FILENAME;
    public static File SSL_PARAMETERS_FILE; // Use to change this property runtime!!!

    public static final String DEFAULT_CLIENT_MANAGEMENT_KEYSTORE_FILENAME;
    public static File CLIENT_MANAGEMENT_KEYSTORE_FILE; // Use to change this property runtime!!!

    private static final int MANAGEMENT_PROTOCOL_VERSION = 3;
    private static final String CLIENT_MANAGEMENT_KEYSTORE_PASSWORD;
    private static final DataCodec<Message> MANAGEMENT_CODEC = new XMLMessageCodec();
    private static final long CLIENT_MANAGEMENT_HEART_BEAT_PERIOD = 10000L;
    private static final ConnectorFactory CONNECTOR_FACTORY = new SocketConnectorFactory(
        5, null, null,
        Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(decodeString(stringToChars("")))),
        MANAGEMENT_CODEC
    );
    private static final SslConnectionProtector SSL_CONNECTION_PROTECTOR = new SocketSslConnectionProtector<>();

    // Encoded messages: account exists format, connection failure message, SSL protocol name
    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        DEFAULT_SSL_PARAMETERS_FILENAME = decodeString(stringToChars(""));
        DEFAULT_CLIENT_MANAGEMENT_KEYSTORE_FILENAME = decodeString(stringToChars(""));
        CLIENT_MANAGEMENT_KEYSTORE_PASSWORD = decodeString(stringToChars(""));
        strings[0] = decodeString(stringToChars(""));
        strings[1] = decodeString(stringToChars(""));
        strings[2] = decodeString(stringToChars(""));
        STRINGS = strings;

        SSL_PARAMETERS_FILE = new File(DEFAULT_SSL_PARAMETERS_FILENAME);
        CLIENT_MANAGEMENT_KEYSTORE_FILE = new File(DEFAULT_CLIENT_MANAGEMENT_KEYSTORE_FILENAME);
    }

    private final ClientManager base;

    private final HeartBeat heartBeat;
    private final EventContext context;

    private volatile boolean connected;
    public static boolean syncFlag;

    /**
     * Instantiates a management system instance from the given configuration file, using keystore and
     * SSL parameters files with default names located in the same directory.
     *
     * @throws ManagerException if manager subsytem initialization failure occurred.
     */
    public ManagerSubsystem(File defaultConfigurationFile) throws ManagerException {
        this(loadConfiguration(defaultConfigurationFile),
                new File(defaultConfigurationFile.getParentFile(), DEFAULT_CLIENT_MANAGEMENT_KEYSTORE_FILENAME),
                new File(defaultConfigurationFile.getParentFile(), DEFAULT_SSL_PARAMETERS_FILENAME));
    }

    /**
     * Instantiates a management system instance from the given configuration file name.
     *
     * @throws ManagerException if manager subsytem initialization failure occurred.
     */
    public ManagerSubsystem(String defaultFilename) throws ManagerException {
        this(new File(defaultFilename));
    }

    /**
     * Instantiates a management system instance with the given settings.
     *
     * @param keystoreFile which contains keys and certs.
     * @param parametersFile which describes SSL parameters.
     *
     * @throws ManagerException if a failure occuring during manager system initializing process.
     */
    public ManagerSubsystem(File defaultConfigurationFile, File keystoreFile, File parametersFile) throws ManagerException {
        this(loadConfiguration(defaultConfigurationFile), keystoreFile, parametersFile);
    }

    /**
     * Instantiates a management system instance with the default settings and the given configuration.
     *
     * @param configuration with which to initialize manager subsystem.
     * @throws ManagerException if a failure occurring during manager system initializing process.
     */
    public ManagerSubsystem(ManagerConfiguration configuration) throws ManagerException {
        this(configuration, CLIENT_MANAGEMENT_KEYSTORE_FILE, SSL_PARAMETERS_FILE);
    }

    /**
     * Instantiates a management system instance with the given configuration, keystore and SSL parameters.
     *
     * @param configuration with which to initialize manager subsystem.
     * @param keystoreFile which contains keys and certs.
     * @param parametersFile which describes SSL parameters.
     * @throws ManagerException if a failure occurring during manager system initializing process.
     */
    public ManagerSubsystem(ManagerConfiguration configuration, File keystoreFile, File parametersFile) throws ManagerException {
        SSLContextTools.initDefaultParameters(parametersFile);
        try {
            SSLContextFactory sslContextFactory = createSSLContextFactory(keystoreFile, parametersFile);
            base = new ClientManager(MANAGEMENT_PROTOCOL_VERSION, CONNECTOR_FACTORY, sslContextFactory, SSL_CONNECTION_PROTECTOR, configuration);
            heartBeat = new HeartBeat(
                CLIENT_MANAGEMENT_HEART_BEAT_PERIOD,
                new HeartBeat.NullListener()
            );
            context = new CommonEventContext();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    private static SSLContextFactory createSSLContextFactory(File keystoreFile, File parametersFile) throws Exception {
        return new KeystoreSSLContextFactory(
                STRINGS[2],
                JCE.keyStoreFile(
                        new FileSource(keystoreFile),
                        CLIENT_MANAGEMENT_KEYSTORE_PASSWORD
                ),
                CLIENT_MANAGEMENT_KEYSTORE_PASSWORD,
                new SSLParametersFile(new FileSource(parametersFile)),
                false
        );
    }

    private static ManagerConfiguration loadConfiguration(File defaultConfigurationFile) throws ManagerException {
        try {
            return new ManagerConfigurationFile(new FileSource(defaultConfigurationFile)).read();
        } catch (Exception e){
            throw new ManagerException(e);
        }
    }

    public ManagerConfiguration getConfiguration() {
        return base.getConfiguration();
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        base.setConfiguration(configuration);
    }

    /**
     * Connects to host and port given by management configuration to management interface of server.
     * If <code>connect</code> method is called, when management subsystem is already connected - no action performed.
     *
     * @throws ManagerException if management session initialization failure occurred.
     */
    public void connect() throws ManagerException {
        if (isConnected()) return;

        try {
            base.open();
            connected = true;
            heartBeat.start(base);
            context.post(new ManagerConnectedEvent(this));
        } catch (Throwable cause) {
            disconnect();
            throw new ManagerException(STRINGS[1]);
        }
    }

    /**
     * Closes associated connection to management interface of server.
     * If <code>disconnect</code> method is called, when management subsystem is already disconnected - no action performed.
     */
    public void disconnect() {
        if (!isConnected()) return;

        heartBeat.stop();
        base.close();
        connected = false;
        context.post(new ManagerDisconnectedEvent(this));
    }

    /**
     * Check if connection to management interface of server is established.
     *
     * @return true of false
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns server management system configuration.
     *
     * @return configuration describing server management system configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public ServerManagementServiceConfiguration getManagerConfiguration() throws ManagerException {
        try {
            return base.getServerManagementServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets server management system configuration.
     *
     * @param configuration - server management system configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setManagerConfiguration(ServerManagementServiceConfiguration configuration) throws ManagerException {
        try {
            base.setServerManagementServiceConfiguration(configuration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns server parameters.
     *
     * @return parameters describing server.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public ServerParameters getServerParameters() throws ManagerException {
        try {
            return base.getServerParameters();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns server license.
     *
     * @return license describing server license.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public ServerLicense getLicense() throws ManagerException {
        return getServerParameters().getLicense();
    }

    /**
     * Returns server statistics.
     *
     * @return statistics describing server statistics.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public ServerStatistics getServerStatistics() throws ManagerException {
        try {
            return base.getServerStatistics();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns server administrators set.
     *
     * @return set of administrators registered at server.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Set<Administrator> getAdministrators() throws ManagerException {
        try {
            return base.getAdministrators();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets server administrators.
     *
     * @param administrators - set of administrators registered at server.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setAdministrators(Set<Administrator> administrators) throws ManagerException {
        try {
            base.setAdministrators(administrators);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns driver names of server's underlying database manager.
     *
     * @return an array of database JDBC driver class names.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public String[] getDbDrivers() throws ManagerException {
        try {
            return base.getDbDrivers();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets driver names of server's underlying database manager.
     *
     * @param driverNames an array of JDBC driver class names.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setDBDrivers(String[] driverNames) throws ManagerException {
        try {
            base.setDbDrivers(driverNames);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns keys
     *
     * @return Keys
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Keys getKeys() throws ManagerException {
        try {
            return base.getKeys();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets keys
     *
     * @param keys key set
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setKeys(Keys keys) throws ManagerException {
        try {
            base.setKeys(keys);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns certificates
     *
     * @return CertificateMap
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public CertificateMap getCertificates() throws ManagerException {
        try {
            return getKeys().getCertificates();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }
    
    /**
     * Returns Public Keys
     * 
     * @return PublicKeyMap
     * 
     * @throws ManagerException
     */
    public PublicKeyMap getPublicKeys() throws ManagerException {
        try {
            return getKeys().getPublicKeys();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }
    
    /**
     * Returns Private Keys
     * 
     * @return KeyPairMap
     * 
     * @throws ManagerException
     */
    public KeyPairMap getPrivateKeys() throws ManagerException {
        try {
            return getKeys().getKeyPairs();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets keys
     *
     * @param certificates certs map
     * @param publicKeys public keys map
     * @param keyPairs key pairs map
     * @param pgpKeystore pgp keystore
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setKeys(CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeystore) throws ManagerException {
        try {
            setKeys(new Keys(certificates, publicKeys, keyPairs, pgpKeystore));
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns searching service configuration.
     *
     * @return searching service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public SearchingServiceConfiguration getSearchingServiceConfiguration() throws ManagerException {
        try {
            return base.getSearchingServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up searching service configuration.
     *
     * @param configuration searching service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setSearchingServiceConfiguration(SearchingServiceConfiguration configuration) throws ManagerException {
        try {
            base.setSearchingServiceConfiguration(configuration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns document viewer configuration.
     *
     * @return document viewer service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DocumentViewerConfiguration getDocumentViewerConfiguration() throws ManagerException {
        try {
            return base.getDocumentViewerConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up document viewer configuration.
     *
     * @param configuration document viewer configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setDocumentViewerConfiguration(DocumentViewerConfiguration configuration) throws ManagerException {
        try {
            base.setDocumentViewerConfiguration(configuration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns server management access service configuration.
     *
     * @return configuration describing server management access service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() throws ManagerException {
        try {
            return base.getManagementAccessServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up management access configuration.
     *
     * @param configuration management access service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial.
     */
    public void setManagementAccessServiceConfiguration(ManagementAccessServiceConfiguration configuration) throws ManagerException {
        try {
            base.setManagementAccessServiceConfiguration(configuration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns email service configuration.
     *
     * @return configuration describing email configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public EmailServiceDescriptor getEmailServiceConfiguration() throws ManagerException {
        try {
            return base.getEmailServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up email service configuration.
     *
     * @param emailServiceDescriptor - email service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setEmailServiceConfiguration(EmailServiceDescriptor emailServiceDescriptor) throws ManagerException {
        try {
            base.setEmailServiceConfiguration(emailServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns web service configuration.
     *
     * @return configuration describing web service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public WebServiceDescriptor getWebServiceConfiguration() throws ManagerException {
        try {
            return base.getWebServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up web service configuration.
     *
     * @param webServiceDescriptor - web service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setWebServiceConfiguration(WebServiceDescriptor webServiceDescriptor) throws ManagerException {
        try {
            base.setWebServiceConfiguration(webServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns jmx service configuration.
     *
     * @return configuration describing jmx service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public JmxServiceConfiguration getJmxServiceConfiguration() throws ManagerException {
        try {
            return base.getJmxServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up jmx service configuration.
     *
     * @param jmxServiceConfiguration - jmx service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setJmxServiceConfiguration(JmxServiceConfiguration jmxServiceConfiguration) throws ManagerException {
        try {
            base.setJmxServiceConfiguration(jmxServiceConfiguration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns failover service configuration.
     *
     * @return configuration describing failover service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public FailoverServiceConfiguration getFailoverServiceConfiguration() throws ManagerException {
        try {
            return base.getFailoverServiceConfiguration();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets up failover service configuration.
     *
     * @param failoverServiceConfiguration - failover service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setFailoverServiceConfiguration(FailoverServiceConfiguration failoverServiceConfiguration) throws ManagerException {
        try {
            base.setFailoverServiceConfiguration(failoverServiceConfiguration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Synchronizes server state.
     *
     * @param type
     * @param port
     * @param sessionId
     * @param sslSessionId
     * @param user
     * @param substitutor
     * @param safe safe mode flag
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void syncServerState(String type, int port, long sessionId, String sslSessionId, String user, IPSubstitutor substitutor, boolean safe) throws ManagerException {
        try {
            base.syncServerState(type, port, sessionId, sslSessionId, user, substitutor, safe);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns list of names of hosted domains.
     *
     * @return array of domain names.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public String[] getDomainNames() throws ManagerException {
        try {
            return base.getDomainNames();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns list of hosted domains.
     *
     * @return array of domain metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DomainDescriptor[] getAllDomains() throws ManagerException {
        try {
            return base.getDomains();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain by its name.
     *
     * @param domain hosted domain.
     *
     * @return hosted domain specified by name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DomainDescriptor getDomain(String domain) throws ManagerException {
        try {
            return base.getDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds and configures new domain and start all its services.
     *
     * @param domainDescriptor new domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addDomain(DomainDescriptor domainDescriptor) throws ManagerException {
        try {
            base.storeDomain(domainDescriptor);
            startServices(domainDescriptor.getName(), domainDescriptor.getServiceDescriptors());
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a domain.
     *
     * @param domain hosted domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteDomain(String domain) throws ManagerException {
        try {
            base.deleteDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Set description for a domain.
     *
     * @param domain hosted domain.
     * @param description new description for domain
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setDomainDescription(String domain, String description) throws ManagerException {
        try {
            base.setDomainDescription(domain, description);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Starts all domains.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void startAllDomains() throws ManagerException {
        try {
            for (String domain : getDomainNames()) {
                base.startDomain(domain);
            }
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Starts a domain.
     *
     * @param domain hosted domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void startDomain(String domain) throws ManagerException {
        try {
            base.startDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Stops all domains.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void stopAllDomains() throws ManagerException {
        try {
            for (String domain : getDomainNames()) {
                base.stopDomain(domain);
            }
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Stops a domain.
     *
     * @param domain hosted domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void stopDomain(String domain) throws ManagerException {
        try {
            base.stopDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Pauses a domain.
     *
     * @param domain hosted domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void pauseDomain(String domain) throws ManagerException {
        try {
            base.pauseDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Resumes a domain.
     *
     * @param domain hosted domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void resumeDomain(String domain) throws ManagerException {
        try {
            base.resumeDomain(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain statistics.
     *
     * @param domain hosted domain.
     *
     * @return domain statistics.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DomainStatistics getDomainStatistics(String domain) throws ManagerException {
        try {
            return base.getDomainStatistics(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain statistics.
     *
     * @param domain hosted domain.
     *
     * @return domain statistics.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DomainStatistics getStatistics(String domain) throws ManagerException {
        try {
            return base.getDomainStatistics(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns cofiguration of domains autostart
     *
     * @return domain
     *
     * @throws ManagerException
     * */
    public DomainsAutoStart getDomainsAutostart() throws ManagerException {
        try {
            return base.getDomainsAutostart();
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Configuration for domains autostart
     *
     * @param autoStart
     * @throws ManagerException
     * */
    public void setDomainsAutostart(DomainsAutoStart autoStart) throws ManagerException {
        try {
            base.setDomainsAutostart(autoStart);
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Adds new service.
     *
     * @param domain hosted domain.
     * @param serviceDescriptor domain service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addService(String domain, ServiceDescriptor serviceDescriptor) throws ManagerException {
        try {
            base.addService(domain, serviceDescriptor);
            // transport services are not started here
            if (!(serviceDescriptor instanceof TransportServiceDescriptor)) {
                startService(domain, serviceDescriptor);
            }
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes service.
     *
     * @param domain hosted domain.
     * @param serviceDescriptor domain service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteService(String domain, ServiceDescriptor serviceDescriptor) throws ManagerException {
        try {
            base.deleteService(domain, serviceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets service configuration.
     *
     * @param domain hosted domain.
     * @param configuration domain service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setServiceConfiguration(String domain, Configuration configuration) throws ManagerException {
        try {
            base.setServiceConfiguration(domain, configuration);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Starts a service.
     *
     * @param domain hosted domain.
     * @param serviceDescriptor domain service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void startService(String domain, ServiceDescriptor serviceDescriptor) throws ManagerException {
        try {
            base.startService(domain, serviceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Stops a service.
     *
     * @param domain hosted domain.
     * @param serviceDescriptor domain service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void stopService(String domain, ServiceDescriptor serviceDescriptor) throws ManagerException {
        try {
            base.stopService(domain, serviceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Replaces current domain's authentication service with an new one.
     *
     * @param domain hosted domain.
     * @param authenticationServiceDescriptor domain authentication service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setAuthenticationService(String domain, AuthenticationServiceDescriptor authenticationServiceDescriptor) throws ManagerException {
        try {
            ServiceDescriptor sd = base.getDomain(domain).findServiceDescriptor(AuthenticationServiceDescriptor.class);
            if (sd != null) {
                deleteService(domain, sd);
            }
            addService(domain, authenticationServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Tests authentication service callbalility.
     *
     * @param authenticationServiceDescriptor authentication service descriptor.
     * @param login test login.
     * @param enc_password test password.
     * @param salt test salt.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testAuthenticationService(ServiceDescriptor authenticationServiceDescriptor, String login, String enc_password, String
            salt) throws ManagerException {
        try {
            base.testAuthenticationService(authenticationServiceDescriptor, login, enc_password, salt);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Replaces current domain's datastore service with an new one.
     *
     * @param domain hosted domain.
     * @param datastoreServiceDescriptor domain datastore service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setDatastoreService(String domain, DatastoreServiceDescriptor datastoreServiceDescriptor) throws ManagerException {
        try {
            ServiceDescriptor sd = base.getDomain(domain).findServiceDescriptor(DatastoreServiceDescriptor.class);
            if (sd != null) {
                deleteService(domain, sd);
            }
            addService(domain, datastoreServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Tests datastore service callbalility.
     *
     * @param datastoreServiceDescriptor datastore service descriptor.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testDatastoreService(ServiceDescriptor datastoreServiceDescriptor) throws ManagerException {
        try {
            base.testDatastoreService(datastoreServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Replaces current domain's log service with an new one.
     *
     * @param domain hosted domain.
     * @param logServiceDescriptor domain log service metadata.
     * @param logConfiguration domain log service configuration.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setLogService(String domain, LogServiceDescriptor logServiceDescriptor, LogConfiguration logConfiguration) throws
            ManagerException {
        try {
            ServiceDescriptor sd = base.getDomain(domain).findServiceDescriptor(LogServiceDescriptor.class);
            if (sd != null) {
                deleteService(domain, sd);
            }
            setServiceConfiguration(domain, logConfiguration);
            addService(domain, logServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Tests log service callbalility.
     *
     * @param logServiceDescriptor log service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testLogService(ServiceDescriptor logServiceDescriptor) throws ManagerException {
        try {
            base.testLogService(logServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Replaces current domain's password service with an new one.
     *
     * @param domain hosted domain.
     * @param passwordServiceDescriptor domain password service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setPasswordService(String domain, PasswordServiceDescriptor passwordServiceDescriptor) throws ManagerException {
        try {
            ServiceDescriptor sd = base.getDomain(domain).findServiceDescriptor(PasswordServiceDescriptor.class);
            if (sd != null) {
                deleteService(domain, sd);
            }
            addService(domain, passwordServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes domain transports and sets up new one from descriptor array.
     *
     * @param domain hosted domain.
     * @param transportDescriptors domain transports descriptor.
     *
     * @param transportConfigurations contains transports configurations.
     *
     * @throws com.elrorio.inet.mft.management.client.api.ManagerException if function is requested failed by underlying protocol
     * or by access denial
     */
    public void setTransportServices(String domain, TransportServiceDescriptor[] transportDescriptors, Configuration[]
            transportConfigurations)
            throws ManagerException {
        try {
            ServiceDescriptor[] sds = base.getDomain(domain).findServiceDescriptors(FtpServiceDescriptor.class,
                SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class);

            for (ServiceDescriptor sd : sds) {
                base.deleteService(domain, sd);
            }

            for (Configuration configuration : transportConfigurations) {
                base.setServiceConfiguration(domain, configuration);
            }

            for (TransportServiceDescriptor transportDescriptor : transportDescriptors) {
                base.addService(domain, transportDescriptor);
            }
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes domain restrictions and sets up new one from descriptor array.
     *
     * @param domain hosted domain.
     * @param restrictionDescriptors domain restrictions descriptor.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setRestrictionServices(String domain, ServiceDescriptor[] restrictionDescriptors) throws ManagerException {
        try {
            ServiceDescriptor[] sds = base.getDomain(domain).findServiceDescriptors(IPAuthorizationServiceDescriptor.class,
                    AccountAuthorizationServiceDescriptor.class, MaxConcurrentConnectionsServiceDescriptor.class,
                    MaxFileDownloadSizeServiceDescriptor.class, MaxFileUploadSizeServiceDescriptor.class,
                    MaxIPConnectionsServiceDescriptor.class, MaxSessionDownloadsServiceDescriptor.class,
                    MaxSessionUploadsServiceDescriptor.class, MaxUploadsServiceDescriptor.class,
                    MaxDownloadsServiceDescriptor.class, MaxTransfersServiceDescriptor.class);

            for (ServiceDescriptor sd : sds) {
                deleteService(domain, sd);
            }

            for (ServiceDescriptor restrictionDescriptor : restrictionDescriptors) {
                addService(domain, restrictionDescriptor);
            }
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Replaces current domain's event service with an new one.
     *
     * @param domain hosted domain.
     * @param eventServiceDescriptor domain event service metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setEventService(String domain, ServiceDescriptor eventServiceDescriptor) throws ManagerException {
        try {
            ServiceDescriptor sd = base.getDomain(domain).findServiceDescriptor(EventServiceDescriptor.class);
            if (sd != null) {
                deleteService(domain, sd);
            }
            addService(domain, eventServiceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns scheduled reports for given domain.
     *
     * @param domain hosted domain.
     *
     * @return array of report metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Report[] getReports(String domain) throws ManagerException {
        try {
            return base.getReports(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds report to given domain.
     *
     * @param domain hosted domain.
     * @param report report metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addReport(String domain, Report report) throws ManagerException {
        try {
            base.storeReport(domain, report);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes domain reports.
     *
     * @param domain hosted domain.
     * @param reportName report name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteReport(String domain, String reportName) throws ManagerException {
        try {
            base.deleteReport(domain, reportName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds new reverse proxy (ReverseProxyResource) to given domain.
     *
     * @param domain hosted domain.
     * @param resourceDescriptor reverse proxy (ReverseProxyResource) metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void storeReverseProxy(String domain, ResourceDescriptor resourceDescriptor) throws ManagerException {
        try {
            base.storeReverseProxy(domain, resourceDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     *
     * Adds new reverse proxy (ReverseProxyResource) to given domain.
     *
     * @param domain hosted domain.
     * @param resourceDescriptor reverse proxy (ReverseProxyResource) metadata.
     * @throws ManagerException
     */
    public void addResource(String domain, ResourceDescriptor resourceDescriptor) throws ManagerException {
        storeReverseProxy(domain, resourceDescriptor);
    }

    /**
     * Deletes domain reverse proxy.
     *
     * @param domain hosted domain.
     * @param reverseProxyName reverse proxy name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteReverseProxy(String domain, String reverseProxyName) throws ManagerException {
        try {
            base.deleteReverseProxy(domain, reverseProxyName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes domain reverse proxy.
     *
     * @param domain hosted domain.
     * @param resourceName reverse proxy name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteResource(String domain, String resourceName) throws ManagerException {
        deleteReverseProxy(domain, resourceName);
    }

    /**
     * Tests reverse proxy callbalility.
     *
     * @param reverseProxyDescriptor reverse proxy metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testReverseProxy(ResourceDescriptor reverseProxyDescriptor) throws ManagerException {
        try {
            base.testReverseProxy(reverseProxyDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Tests reverse proxy callbalility.
     *
     * @param reverseProxyDescriptor reverse proxy metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testResource(ResourceDescriptor reverseProxyDescriptor) throws ManagerException {
        testReverseProxy(reverseProxyDescriptor);
    }

    /**
     * Return access rules for a domain.
     *
     * @param domain hosted domain.
     *
     * @return access rules for domain.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public IPAccessRule[] getAccessRules(String domain) throws ManagerException {
        try {
            return base.getAccessRules(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Changes access rules for a domain.
     *
     * @param domain hosted domain.
     * @param rules domain access rules.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setAccessRules(String domain, IPAccessRule[] rules) throws ManagerException {
        try {
            base.setAccessRules(domain, rules);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain accounts.
     *
     * @param domain hosted domain.
     *
     * @return array of domain account metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Account[] getAccounts(String domain) throws ManagerException {
        try {
            return base.getAccounts(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain account quotas.
     *
     * @param domain hosted domain.
     *
     * @return {@link java.util.Map} account quotas.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Map getAccountQuotas(String domain) throws ManagerException {
        try {
            return base.getAccountQuotas(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain account by its login.
     *
     * @param domain hosted domain.
     * @param login account's login.
     *
     * @return account metadata or null, if the account is not found.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Account findAccount(String domain, String login) throws ManagerException {
        try {
            return base.getAccount(domain, login);
        } catch (Manager.ManagerRemoteException exc) {
            if (exc.code == ErrorCode.ACCOUNT_NOT_FOUND) {
                return null;
            }

            throw new ManagerException(exc);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds new account.
     *
     * @param domain hosted domain.
     * @param account account metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addAccount(String domain, Account account) throws ManagerException {
        if (findAccount(domain, account.getLogin()) != null) {
            throw new ManagerException(String.format(STRINGS[0], account.getLogin()));
        }

        try {
            base.storeAccount(domain, account);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Edits an account.
     *
     * @param domain hosted domain.
     * @param account account metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setAccount(String domain, Account account) throws ManagerException {
        try {
            base.storeAccount(domain, account);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes an account.
     *
     * @param domain hosted domain.
     * @param login account's login.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteAccount(String domain, String login) throws ManagerException {
        try {
            base.deleteAccount(domain, login);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain account status..
     *
     * @param domain hosted domain.
     * @param login account's login.
     *
     * @return accounts status.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public AccountStatus getAccountStatus(String domain, String login) throws ManagerException {
        DomainStatistics statistics = getDomainStatistics(domain);
        List userArray = statistics.getUsers();

        return new AccountStatus(login, userArray.contains(login));
    }

    /**
     * Returns domain groups.
     *
     * @param domain hosted domain.
     *
     * @return array of domain group metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Group[] getGroups(String domain) throws ManagerException {
        try {
            return base.getGroups(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds new group.
     *
     * @param domain hosted domain.
     * @param group group metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addGroup(String domain, Group group) throws ManagerException {
        try {
            base.storeGroup(domain, group);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a group.
     *
     * @param domain hosted domain.
     * @param groupName group name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteGroup(String domain, String groupName) throws ManagerException {
        try {
            base.deleteGroup(domain, groupName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Sets an account template.
     *
     * @param domain hosted domain.
     * @param accountTemplate account template metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void setAccountTemplate(String domain, AccountTemplate accountTemplate) throws ManagerException {
        try {
            base.storeAccountTemplate(domain, accountTemplate);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes an account template.
     *
     * @param domain hosted domain.
     * @param name template name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteAccountTemplate(String domain, String name) throws ManagerException {
        try {
            base.deleteAccountTemplate(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain directory monitors.
     *
     * @param domain hosted domain.
     *
     * @return array of directory monitor metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public DirectoryMonitor[] getDirectoryMonitors(String domain) throws ManagerException {
        try {
            return base.getMonitors(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds new directory monitor.
     *
     * @param domain hosted domain.
     * @param monitor directory monitor metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addDirectoryMonitor(String domain, DirectoryMonitor monitor) throws ManagerException {
        try {
            base.storeMonitor(domain, monitor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes directory monitor.
     *
     * @param domain hosted domain.
     * @param monitorName monitor name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteDirectoryMonitor(String domain, String monitorName) throws ManagerException {
        try {
            base.deleteMonitor(domain, monitorName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain contacts.
     *
     * @param domain hosted domain.
     *
     * @return array of domain contact metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public Contact[] getContacts(String domain) throws ManagerException {
        try {
            return base.getContacts(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Adds new contact.
     *
     * @param domain hosted domain.
     * @param contact contact metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void addContact(String domain, Contact contact) throws ManagerException {
        try {
            base.storeContact(domain, contact);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a domain contact.
     *
     * @param domain hosted domain.
     * @param contact contact.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteContact(String domain, Contact contact) throws ManagerException {
        try {
            base.deleteContact(domain, contact);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Stores domain dropzone.
     *
     * @param domain hosted domain.
     * @param dropZoneDescriptor domain dropzone metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void storeDropZone(String domain, DropZoneDescriptor dropZoneDescriptor) throws ManagerException {
        try {
            base.storeDropZone(domain, dropZoneDescriptor);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a domain dropzone.
     *
     * @param domain hosted domain.
     * @param name dropzone name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteDropZone(String domain, String name) throws ManagerException {
        try {
            base.deleteDropZone(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Purges domain dropzone.
     *
     * @param domain hosted domain.
     * @param name dropzone name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void purgeDropZone(String domain, String name) throws ManagerException {
        try {
            base.purgeDropZone(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Create/modify web theme for domain.
     *
     * @param domain hosted domain.
     * @param theme web theme.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void storeWebTheme(String domain, WebTheme theme) throws ManagerException {
        try {
            base.storeWebTheme(domain, theme);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Delete web theme.
     *
     * @param domain hosted domain.
     * @param name web theme name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteWebTheme(String domain, String name) throws ManagerException {
        try {
            base.deleteWebTheme(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Create/modify trading partner for domain.
     *
     * @param domain - hosted domain.
     * @param partner - trading partner.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void storeTradingPartner(String domain, TradingPartner partner) throws ManagerException
    {
        try {
            base.storeTradingPartner(domain, partner);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Delete trading partner.
     *
     * @param domain - hosted domain.
     * @param name - trading partner name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteTradingPartner(String domain, String name) throws ManagerException
    {
        try {
            base.deleteTradingPartner(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Test trading partner connection for hosted domain.
     *
     * @param partner - trading partner.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void testTradingPartner(TradingPartner partner) throws ManagerException {
        try {
            base.testTradingPartner(partner);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Starts file indexing.
     *
     * @throws ManagerException - if file indexing failed to start.
     */
    public void startFileIndexing() throws ManagerException {
        try {
            base.startFileIndexing();
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Kicks a user out.
     *
     * @param domain hosted domain.
     * @param name user name.
     * @param wasAutoKick auto kick flag.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void kickUser(String domain, String name, boolean wasAutoKick) throws ManagerException {
        try {
            base.kickUser(domain, name, wasAutoKick);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Runs a domain trigger.
     *
     * @param domain hosted domain.
     * @param name trigger name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void runTrigger(String domain, String name) throws ManagerException {
        try {
            base.runTrigger(domain, name);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain log content.
     *
     * @param domain hosted domain.
     * @param length log size.
     *
     * @return domain log content.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public String getLog(String domain, int length) throws ManagerException {
        try {
            return base.getLog(domain, length);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns domain trigger states.
     *
     * @param domain hosted domain.
     *
     * @return array of trigger states.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public TriggerState[] getTriggerStates(String domain) throws ManagerException {
        try {
            return base.getTriggerStates(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Kills a domain trigger.
     *
     * @param domain hosted domain.
     * @param threadId trigger thread id.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void killTrigger(String domain, long threadId) throws ManagerException {
        try {
            base.killTrigger(domain, threadId);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Closes domain's connection.
     *
     * @param domain hosted domain.
     * @param user user name
     * @param sessionId session id
     * @param host kick by host
     * @param port kick by port
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void closeDomainConnection(String domain, String user, int sessionId, String host, int port) throws ManagerException {
        try {
            base.closeDomainConnection(domain, user, sessionId, host, port);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Performs new log search.
     *
     * @param domain hosted domain.
     * @param search log search.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void newLogSearch(String domain, LogSearch search) throws ManagerException
    {
        try {
            base.newLogSearch(domain, search);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns list of log search.
     *
     * @param domain hosted domain.
     *
     * @return list of log search, in progress or already completed.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public List<LogSearch> getLogSearches(String domain) throws ManagerException {
        try {
            return base.getLogSearches(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns Log search result
     *
     * @param domain hosted domain.
     * @param logSearchName log search name
     * */
    public String getLogSearchResult(String domain, String logSearchName) throws ManagerException
    {
        try {
            return base.getLogSearchResult(domain, logSearchName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Starts a log search.
     *
     * @param domain hosted domain.
     * @param searchName log search name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void startLogSearch(String domain, String searchName) throws ManagerException
    {
        try {
            base.startLogSearch(domain, searchName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a log search.
     *
     * @param domain hosted domain.
     * @param searchName log search name.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteLogSearch(String domain, String searchName) throws ManagerException
    {
        try {
            base.deleteLogSearch(domain, searchName);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Returns list of data loss prevention rules.
     *
     * @param domain hosted domain.
     *
     * @return list of data loss prevention rules metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public List<DlpRule> getDlpRules(String domain) throws ManagerException {
        try {
            return base.getDlpRules(domain);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Stores data loss prevention rule.
     *
     * @param domain hosted domain.
     *
     * @param rule data loss prevention rule metadata.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void storeDlpRule(String domain, DlpRule rule) throws ManagerException {
        try {
            base.storeDlpRule(domain, rule);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes data loss prevention rule by id.
     *
     * @param domain hosted domain.
     * @param id data loss prevention rule id.
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void deleteDlpRule(String domain, String id) throws ManagerException {
        try {
            base.deleteDlpRule(domain, id);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Creates a directory.
     *
     * @param path
     *
     * @throws ManagerException if function is requested failed by underlying protocol or by access denial
     */
    public void mkdir(String path) throws ManagerException {
        try {
            base.createDirectory(path);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Deletes a directory recursively.
     *
     * @param path
     *
     * @throws ManagerException
     */
    public void deleteDir(String path) throws ManagerException {
        try {
            base.deleteDirectory(path, true);
        } catch (Exception exc) {
            throw new ManagerException(exc);
        }
    }

    /**
     * Add event listener, which handles event when connection to server is established.
     *
     * @param connectedEventHandler connected event handler.
     */
    public void addConnectedEventListener(ManagerConnectedEvent.Handler connectedEventHandler) {
        context.attach(connectedEventHandler, ManagerConnectedEvent.class);
    }

    /**
     * Removes event listener, which handles event when connection to server is established.
     *
     * @param connectedEventHandler connected event handler.
     */
    public void removeConnectedEventListener(ManagerConnectedEvent.Handler connectedEventHandler) {
        context.detach(connectedEventHandler, ManagerConnectedEvent.class);
    }

    /**
     * Add event listener, which handles event when connection to server is disconnected.
     *
     * @param disconnectedEventHandler disconnected event handler.
     */
    public void addDisconnectedEventListener(ManagerDisconnectedEvent.Handler disconnectedEventHandler) {
        context.attach(disconnectedEventHandler, ManagerDisconnectedEvent.class);
    }

    /**
     * Removes event listener, which handles event when connection to server is disconnected.
     *
     * @param disconnectedEventHandler disconnected event handler.
     */
    public void removeDisconnectedEventListener(ManagerDisconnectedEvent.Handler disconnectedEventHandler) {
        context.detach(disconnectedEventHandler, ManagerDisconnectedEvent.class);
    }

    private void startServices(String domain, ServiceDescriptor[] serviceDescriptors) throws Exception {
        for (ServiceDescriptor serviceDescriptor : serviceDescriptors) {
            // transport services are not started here
            if (!(serviceDescriptor instanceof TransportServiceDescriptor)) {
                startService(domain, serviceDescriptor);
            }
        }
    }


    private static char[] stringToChars(String str) {
        if (str.length() == 1) {
            char[] chars = str.toCharArray();
            chars[0] ^= 0x20;
            return chars;
        }
        return str.toCharArray();
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 3: {
                    key = 'y';
                    break;
                }
                case 0: {
                    key = ']';
                    break;
                } case 1: {
                    key = '|';
                    break;
                }
                case 2: {
                    key = 18;
                    break;
                } default: {
                    key = ' ';
                    break;
                }
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
