/*
 * Builds and runs the file transfer server process. main configures logging, registers the
 * BouncyCastle provider and sets default SSL parameters before it creates a ServerApplication. The
 * constructor builds every subsystem in a fixed dependency order, and start() brings them up with
 * this object as their event context. Later subsystems take earlier ones as arguments, such as the
 * domain, DLP, search and administrator services and the shared SubsystemContext, and all
 * file-backed stores open sources through one shared FileResourceManager. dispose() tears
 * everything down in roughly reverse order when start() fails. Names and messages come by index
 * from the static strings table, which is filled at class load.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.DigitalSigner;
import com.elrorio.LicenseChecker;
import com.elrorio.ObjectDataFile;
import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.functions.GetServerVersionFunction;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.FileDomainService;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.audit.SyslogSubsystem;
import com.elrorio.inet.mft.subsystems.audit.DBLogSubsystem;
import com.elrorio.inet.mft.subsystems.audit.FileLogService;
import com.elrorio.inet.mft.subsystems.audit.LogRecordCodec;
import com.elrorio.inet.mft.subsystems.audit.LogSearchStore2;
import com.elrorio.inet.mft.subsystems.authentication.AccountAuthenticationSubsystem;
import com.elrorio.inet.mft.subsystems.authentication.CustomAuthenticationSubsystem;
import com.elrorio.inet.mft.subsystems.authentication.DbAccessAuthenticator;
import com.elrorio.inet.mft.subsystems.authentication.DbAuthenticator;
import com.elrorio.inet.mft.subsystems.authentication.LdapAccessAuthenticator;
import com.elrorio.inet.mft.subsystems.authentication.LdapAuthenticator;
import com.elrorio.inet.mft.subsystems.EmailService;
import com.elrorio.inet.mft.subsystems.JettyWebService;
import com.elrorio.inet.mft.subsystems.FailoverService;
import com.elrorio.inet.mft.subsystems.JmxServiceConfigurationFile;
import com.elrorio.inet.mft.subsystems.JmxService;
import com.elrorio.inet.mft.subsystems.DBDriversService;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerService;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneSubsystem;
import com.elrorio.inet.mft.subsystems.LicenseDispatcher;
import com.elrorio.inet.mft.subsystems.LicenseEnforcer;
import com.elrorio.inet.mft.subsystems.PasswordResetChallengeService;
import com.elrorio.inet.mft.subsystems.ServerLicenseHostChecker;
import com.elrorio.inet.mft.subsystems.AdministratorSynchronizer;
import com.elrorio.inet.mft.subsystems.ProductLicenseCheck;
import com.elrorio.inet.mft.subsystems.DataFileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.LicenseValidator;
import com.elrorio.inet.mft.subsystems.ResourceTransferFactory;
import com.elrorio.inet.mft.subsystems.management.ServerManagementServiceConfigurationFile;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.AddressBookService;
import com.elrorio.inet.mft.subsystems.TradingPartnerSubsystem;
import com.elrorio.inet.mft.subsystems.EncryptedLongFile;
import com.elrorio.inet.mft.subsystems.ResourceSubsystem;
import com.elrorio.inet.mft.subsystems.reporting.ReportingServiceFactory;
import com.elrorio.inet.mft.subsystems.DirectoryMonitorSubsystem;
import com.elrorio.inet.mft.subsystems.searching.ExtractionFlags;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.IndexDirectory;
import com.elrorio.inet.mft.subsystems.searching.SearchIndex2;
import com.elrorio.inet.mft.subsystems.searching.TextExtractorRegistry;
import com.elrorio.inet.mft.subsystems.searching.MimeTypeDataFile;
import com.elrorio.inet.mft.subsystems.searching.PdfTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.PoiTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.RtfTextExtractor;
import com.elrorio.inet.mft.subsystems.security.access.AccountAuthorizationServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.IPAccessServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.IPAuthorizationServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.ManagementAccessService;
import com.elrorio.inet.mft.subsystems.security.access.MaxConcurrentConnectionsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.MaxIPConnectionsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.PasswordComplianceServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxDownloadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileDownloadSizeServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileUploadSizeServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionDownloadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionUploadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxTransfersServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxUploadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.UploadLimitServiceFactory;
import com.elrorio.inet.mft.subsystems.StatisticsServiceHandler;
import com.elrorio.inet.mft.subsystems.LineFile;
import com.elrorio.inet.mft.subsystems.DbStoreServiceManager;
import com.elrorio.inet.mft.subsystems.transport.SftpServerSubsystem;
import com.elrorio.inet.mft.subsystems.transport.WebDavService;
import com.elrorio.inet.mft.subsystems.transport.http.HttpServiceFactory;
import com.elrorio.inet.mft.subsystems.transport.AftpService;
import com.elrorio.inet.mft.subsystems.transport.FtpService;
import com.elrorio.inet.mft.subsystems.triggers.TriggerServiceFactory;
import com.elrorio.inet.mft.subsystems.TaggedPropertiesStore;
import com.elrorio.inet.mft.subsystems.FileStoreServiceFactory;
import com.elrorio.inet.mft.subsystems.DlpRuleStore;
import com.elrorio.inet.mft.subsystems.FileRecordStoreServiceFactory;
import com.elrorio.inet.mft.subsystems.WebConfigurationFile;
import com.elrorio.inet.mft.subsystems.DomainStateService;
import com.elrorio.inet.mft.subsystems.WebThemeService;
import com.elrorio.inet.mft.subsystems.DomainSessionTracker;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.mft.subsystems.accounts.AccountTemplateServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmAuthenticationService2;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationRequestHandler2;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PhoneFactorServiceFactory;
import com.elrorio.inet.ssh.impl.common.NoneCipherFactory;
import com.elrorio.inet.ssh.impl.common.NoneCompressionFactory;
import com.elrorio.inet.ssh.impl.common.NoneMacFactory;
import com.elrorio.inet.ssh.impl.jce.JceCipherFactory;
import com.elrorio.inet.ssh.impl.jce.JceMacFactory;
import com.elrorio.inet.ssh.impl.v2.services.ServerDHKeyExchanger;
import com.elrorio.inet.ssh.impl.zlib.ZlibCompressionFactory;
import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Pair;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.transaction.JDKLogger;
import com.elrorio.util.io.transaction.TransactedFileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.keystore.CertificateMapCodec;
import com.elrorio.util.keystore.KeyPairMapCodec;
import com.elrorio.util.keystore.PublicKeyMapCodec;
import com.elrorio.util.keystore.SshPublicKeyString;
import com.elrorio.util.keystore.files.jce.DSAKeyPairReader;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;
import com.elrorio.util.keystore.files.jce.RSAKeyPairReader;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.security.Security;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Acts as the event context for the whole server: start() passes this instance to each subsystem's
 * start method, and ResourceTransferFactory receives it in the constructor. The constructor is
 * private, so main is the only place that creates an instance, and each subsystem field below is
 * set once during construction.
 */
public class ServerApplication extends CommonEventContext {
    /**
     * Transaction manager behind every TransactedFileSource made by getTransactedSource;
     * DataFileStore also receives it. It must exist before the first create or init call that
     * opens a transacted source. It is started in start() before any subsystem and stopped in
     * dispose() after all of them.
     */
    private FileResourceManager resourceManager;
    private LicenseEnforcer licenseService;
    private DBDriversService dbDriversService;
    private KeystoreService keystoreService;
    private SearchingService searchingService;
    private DocumentViewerService documentViewerService;
    private ManagementAccessService managementAccessService;
    private EmailService emailService;
    private PasswordResetChallengeService resetLostPasswordService;
    private DomainStateService backupService;
    private JettyWebService webService;
    private FailoverService failoverService;
    private DomainSessionTracker domainSessionTracker;
    /**
     * Must be assigned before initAdministratorService, initLogSearchService and
     * createManagementService run, because each passes this reference on at construction time.
     * start() calls startDomains late in its sequence, and dispose() calls stopDomains early.
     */
    private FileDomainService domainService;
    private AdministratorSynchronizer administratorService;
    private JmxService jmxService;
    private LogSearchService logSearchService;
    private DlpRuleService dlpService;
    /**
     * Shared SubsystemContext, a DataFileStore, that is handed to almost every subsystem built
     * after initServiceFileFactory. A subsystem created before that call would receive null, so
     * any new subsystem that needs it must be constructed after that call.
     */
    private SubsystemContext serviceFileFactory;
    private StatisticsServiceHandler statisticsServiceHandler;
    private AccountTemplateServiceFactory accountTemplateServiceFactory;
    private AccountAuthenticationSubsystem accountAuthenticationSubsystem;
    private CustomAuthenticationSubsystem customAuthenticationSubsystem;
    private DbAccessAuthenticator dbAccessAuthenticator;
    private DbAuthenticator dbAuthenticator;
    private LdapAccessAuthenticator ldapAccessAuthenticator;
    private LdapAuthenticator ldapAuthenticator;
    private NtlmAuthenticationService2 ntlmAuthenticationService;
    private PamAuthenticationRequestHandler2 pamAuthenticationRequestHandler;
    private PhoneFactorServiceFactory phoneFactorServiceFactory;
    private DbStoreServiceManager dbStoreServiceManager;
    private FileStoreServiceFactory fileStoreServiceFactory;
    private FileRecordStoreServiceFactory fileRecordStoreServiceFactory;
    private FileLogService fileLogService;
    private DBLogSubsystem dbLogSubsystem;
    private SyslogSubsystem syslogSubsystem;
    private TriggerServiceFactory triggerServiceFactory;
    private ResourceSubsystem resourceSubsystem;
    private ReportingServiceFactory reportingServiceFactory;
    private IPAccessServiceFactory ipAccessServiceFactory;
    private TimeAccessServiceFactory timeAccessServiceFactory;
    private IPAuthorizationServiceFactory ipAuthorizationServiceFactory;
    private AccountAuthorizationServiceFactory accountAuthorizationServiceFactory;
    private MaxConcurrentConnectionsServiceFactory maxConcurrentConnectionsServiceFactory;
    private MaxIPConnectionsServiceFactory maxIPConnectionsServiceFactory;
    private UploadLimitServiceFactory uploadLimitServiceFactory;
    private MaxFileDownloadSizeServiceFactory maxFileDownloadSizeServiceFactory;
    private MaxFileUploadSizeServiceFactory maxFileUploadSizeServiceFactory;
    private MaxSessionDownloadsServiceFactory maxSessionDownloadsServiceFactory;
    private MaxSessionUploadsServiceFactory maxSessionUploadsServiceFactory;
    private MaxDownloadsServiceFactory maxDownloadsServiceFactory;
    private MaxUploadsServiceFactory maxUploadsServiceFactory;
    private MaxTransfersServiceFactory maxTransfersServiceFactory;
    private PasswordComplianceServiceFactory passwordComplianceServiceFactory;
    private DirectoryMonitorSubsystem directoryMonitorService;
    private DropZoneSubsystem dropZoneSubsystem;
    private WebThemeService webThemeService;
    private TradingPartnerSubsystem tradingPartnerSubsystem;
    private AddressBookService addressBookService;
    private FtpService transportServiceFactory;
    private SftpServerSubsystem sftpServiceFactory;
    private AftpService aftpServiceFactory;
    private HttpServiceFactory httpServiceFactory;
    private WebDavService webDavServiceFactory;
    private AccountQuotaService accountQuotaService;
    private ServerManagementService managementService;
    /**
     * Assigned as the last constructor step, so the instance log helpers can be used only on a
     * fully constructed object. The static helpers used by main look up a logger under the same
     * name, strings[102], because no instance exists when they run.
     */
    private final Logger logger;
    /**
     * Text constants that the class reads by index. Each entry is produced once at class
     * initialisation by passing a literal through decodeChars and then decodeString. Call sites
     * depend on each position, so inserting or removing an entry shifts every later index.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Entry point. Any exception from logging setup, provider registration, construction or
     * start() is logged at SEVERE and ends the process with exit status 1. When start() is what
     * failed, it has already disposed its subsystems before the exception reaches this point.
     */
    public static void main(String[] args) {
        try {
            // The log manager is configured first, from a plain FileSource rather than a
            // transacted one, so that the version line and any later start-up failure go through
            // that configuration.
            LogManagerTools.initLogManager(new FileSource(strings[172]));
            logApplicationVersion();
            // The provider is registered before the constructor runs, so the JCA lookups made
            // while building key readers, keystores and the SFTP cipher and MAC factories can
            // already see its algorithms.
            Security.addProvider(new BouncyCastleProvider());
            // The same source name, strings[14], is read again as an SSLParametersFile for both
            // the failover and the management SSL contexts.
            SSLContextTools.initDefaultParameters(strings[14]);
            // The constructor only builds objects; nothing listens or runs until start() is called
            // on the new instance.
            new ServerApplication().start();
        } catch (Exception ex) {
            logErrorStartApplication(ex);
            System.exit(1);
        }
    }

    /**
     * Static because main calls it before any instance exists. The format strings[106] receives
     * the version value strings[62], which is the same value the constructor later copies into
     * GetServerVersionFunction.VERSION.
     */
    private static void logApplicationVersion() {
        Logger log = Logger.getLogger(strings[102]);
        log.log(Level.INFO, String.format(strings[106], strings[62]));
    }

    /**
     * Also static and with its own logger lookup, because the failure it reports may have happened
     * before or during construction, when the instance logger is not yet set.
     */
    private static void logErrorStartApplication(Exception ex) {
        Logger log = Logger.getLogger(strings[102]);
        log.log(Level.SEVERE, strings[137], ex);
    }

    /**
     * The assignment order is a dependency order. The resource manager comes first because every
     * transacted source needs it. The domain service is created before the administrator service,
     * the administrator service before JMX, and the DLP and searching services before the triggers
     * and transports. The management service comes last because it takes the domain,
     * administrator, log search and DLP services. Nothing is started here, and an exception leaves
     * no instance behind.
     */
    private ServerApplication() throws Exception {
        // The directory at strings[103] is created before any other file-system work in the
        // constructor.
        FileTools.createDirectory(strings[103]);
        initFileResourceManager();
        licenseService = createLicenseService();
        dbDriversService = createDBDriversService();
        keystoreService = createKeystoreService();
        searchingService = createSearchingService();
        documentViewerService = createDocumentViewerService();
        managementAccessService = createManagementAccessService();
        emailService = createEmailService();
        resetLostPasswordService = createResetLostPasswordService();
        backupService = createBackupService();
        webService = createWebService();
        failoverService = createFailoverService();
        domainSessionTracker = new DomainSessionTracker();
        domainService = createDomainService();
        // initAdministratorService passes domainService to the AdministratorSynchronizer, so this
        // call must stay after createDomainService.
        initAdministratorService();
        // JmxService receives administratorService, which is why initJmxService follows
        // initAdministratorService.
        initJmxService();
        initLogSearchService();
        initDlpService();
        // Every constructor from here on takes serviceFileFactory, so this call has to come before
        // them.
        initServiceFileFactory();
        statisticsServiceHandler = new StatisticsServiceHandler(strings[104], serviceFileFactory);
        accountTemplateServiceFactory = new AccountTemplateServiceFactory(strings[67], serviceFileFactory);
        accountAuthenticationSubsystem = new AccountAuthenticationSubsystem(strings[87], serviceFileFactory);
        customAuthenticationSubsystem = new CustomAuthenticationSubsystem(strings[64], serviceFileFactory);
        dbAccessAuthenticator = new DbAccessAuthenticator(strings[86], serviceFileFactory);
        dbAuthenticator = new DbAuthenticator(strings[80], serviceFileFactory);
        ldapAccessAuthenticator = new LdapAccessAuthenticator(strings[96], serviceFileFactory);
        ldapAuthenticator = new LdapAuthenticator(strings[98], serviceFileFactory);
        ntlmAuthenticationService = new NtlmAuthenticationService2(strings[76], serviceFileFactory);
        pamAuthenticationRequestHandler = new PamAuthenticationRequestHandler2(strings[101], serviceFileFactory);
        phoneFactorServiceFactory = new PhoneFactorServiceFactory(strings[72], serviceFileFactory);
        dbStoreServiceManager = new DbStoreServiceManager(strings[89], serviceFileFactory);
        // The file store factory receives two source names, each paired with a codec from
        // ApplicationSettings: one for accounts and one for groups. The record store factory on
        // the next line follows the same pattern with the item codecs.
        fileStoreServiceFactory = new FileStoreServiceFactory(strings[81], serviceFileFactory, strings[68], ApplicationSettings.accountCodec, strings[79], ApplicationSettings.groupCodec);
        fileRecordStoreServiceFactory = new FileRecordStoreServiceFactory(strings[70], serviceFileFactory, strings[92], ApplicationSettings.accountItemCodec, strings[88], ApplicationSettings.groupItemCodec);
        // Each log subsystem gets its own LogConfiguration(false) instance rather than a shared
        // one.
        fileLogService = new FileLogService(strings[94], serviceFileFactory, new LogConfiguration(false));
        dbLogSubsystem = new DBLogSubsystem(strings[71], serviceFileFactory, new LogConfiguration(false));
        syslogSubsystem = new SyslogSubsystem(strings[75], serviceFileFactory);
        // The trigger factory needs dlpService and searchingService, which were built earlier. It
        // also loads function classes through getFunctions, which can throw and so abort the whole
        // constructor.
        initTriggerServiceFactory(serviceFileFactory);
        // ResourceTransferFactory gets a reference to this object before construction finishes.
        // Fields assigned later in the constructor, including logger and managementService, are
        // still null at that moment.
        resourceSubsystem = new ResourceSubsystem(strings[95], serviceFileFactory, new ResourceTransferFactory(this));
        reportingServiceFactory = new ReportingServiceFactory(strings[60], serviceFileFactory);
        ipAccessServiceFactory = new IPAccessServiceFactory(strings[82], serviceFileFactory);
        timeAccessServiceFactory = new TimeAccessServiceFactory(strings[59], serviceFileFactory);
        ipAuthorizationServiceFactory = new IPAuthorizationServiceFactory(strings[63], serviceFileFactory);
        accountAuthorizationServiceFactory = new AccountAuthorizationServiceFactory(strings[91], serviceFileFactory);
        maxConcurrentConnectionsServiceFactory = new MaxConcurrentConnectionsServiceFactory(strings[85], serviceFileFactory);
        maxIPConnectionsServiceFactory = new MaxIPConnectionsServiceFactory(strings[66], serviceFileFactory);
        uploadLimitServiceFactory = new UploadLimitServiceFactory(strings[74], serviceFileFactory);
        maxFileDownloadSizeServiceFactory = new MaxFileDownloadSizeServiceFactory(strings[83], serviceFileFactory);
        maxFileUploadSizeServiceFactory = new MaxFileUploadSizeServiceFactory(strings[77], serviceFileFactory);
        maxSessionDownloadsServiceFactory = new MaxSessionDownloadsServiceFactory(strings[73], serviceFileFactory);
        maxSessionUploadsServiceFactory = new MaxSessionUploadsServiceFactory(strings[84], serviceFileFactory);
        maxDownloadsServiceFactory = new MaxDownloadsServiceFactory(strings[100], serviceFileFactory);
        maxUploadsServiceFactory = new MaxUploadsServiceFactory(strings[61], serviceFileFactory);
        maxTransfersServiceFactory = new MaxTransfersServiceFactory(strings[99], serviceFileFactory);
        passwordComplianceServiceFactory = new PasswordComplianceServiceFactory(strings[90], serviceFileFactory);
        // Built through a helper that reads serviceFileFactory at call time, so it must stay after
        // initServiceFileFactory.
        initDirectoryMonitorService();
        dropZoneSubsystem = new DropZoneSubsystem(strings[69], serviceFileFactory);
        webThemeService = new WebThemeService(strings[93], serviceFileFactory);
        tradingPartnerSubsystem = new TradingPartnerSubsystem(strings[97], serviceFileFactory);
        addressBookService = new AddressBookService(strings[78], serviceFileFactory);
        // The FTP transport is built inline with ApplicationSettings.ftpConfiguration plus
        // dlpService and searchingService, so it must come after initDlpService and
        // createSearchingService.
        transportServiceFactory = new FtpService(strings[65], serviceFileFactory, ApplicationSettings.ftpConfiguration, dlpService, searchingService);
        // The SFTP, AFTP, HTTP and WebDAV factories below all take the same context and also
        // receive dlpService and searchingService inside their helpers.
        sftpServiceFactory = createSftpServiceFactory(serviceFileFactory);
        aftpServiceFactory = createAftpServiceFactory(serviceFileFactory);
        httpServiceFactory = createHttpServiceFactory(serviceFileFactory);
        webDavServiceFactory = createWebDavServiceFactory(serviceFileFactory);
        // The quota data file is enciphered; see createAccountQuotaService for the byte arrays it
        // uses.
        accountQuotaService = createAccountQuotaService();
        // Built last among the services because it needs domainService, administratorService,
        // logSearchService and dlpService, all of which are set by now.
        managementService = createManagementService();
        // Publishes the version to a static field read by GetServerVersionFunction. This happens
        // only after every subsystem was constructed without an exception.
        GetServerVersionFunction.VERSION = strings[62];
        // The instance logger is set only here. Any instance log helper called from code that runs
        // during construction would meet a null logger.
        logger = Logger.getLogger(strings[102]);
    }

    /**
     * Starts the subsystems in dependency order, each with this object as context, and times the
     * run for the final log line. If any step throws, dispose() is called for every subsystem,
     * including those whose start was never reached, and the exception is rethrown to main.
     */
    private void start() throws Exception {
        TimeSpan span = new TimeSpan();
        try {
            // The hook is registered before anything starts, so a JVM shutdown during start-up
            // still runs it with this instance.
            setShutdownHook();
            // The resource manager must be running before any subsystem reads or writes through a
            // transacted source.
            resourceManager.start();
            // The license service is the first subsystem to start, but the license itself is
            // validated only near the end, after every service and domain is up.
            licenseService.start(this);
            dbDriversService.start(this);
            keystoreService.start(this);
            searchingService.start(this);
            documentViewerService.start(this);
            managementAccessService.start(this);
            emailService.start(this);
            resetLostPasswordService.start(this);
            backupService.start(this);
            webService.start(this);
            // Start order differs from construction order here: jmxService is started before
            // failoverService even though it was created after it.
            jmxService.start(this);
            failoverService.start(this);
            domainSessionTracker.start(this);
            domainService.start(this);
            logSearchService.start(this);
            dlpService.start(this);
            statisticsServiceHandler.start(this);
            accountTemplateServiceFactory.start(this);
            accountAuthenticationSubsystem.start(this);
            customAuthenticationSubsystem.start(this);
            dbAccessAuthenticator.start(this);
            dbAuthenticator.start(this);
            ldapAccessAuthenticator.start(this);
            ldapAuthenticator.start(this);
            ntlmAuthenticationService.start(this);
            pamAuthenticationRequestHandler.start(this);
            phoneFactorServiceFactory.start(this);
            dbStoreServiceManager.start(this);
            fileStoreServiceFactory.start(this);
            fileRecordStoreServiceFactory.start(this);
            fileLogService.start(this);
            dbLogSubsystem.start(this);
            syslogSubsystem.start(this);
            triggerServiceFactory.start(this);
            reportingServiceFactory.start(this);
            resourceSubsystem.start(this);
            ipAccessServiceFactory.start(this);
            timeAccessServiceFactory.start(this);
            ipAuthorizationServiceFactory.start(this);
            accountAuthorizationServiceFactory.start(this);
            maxConcurrentConnectionsServiceFactory.start(this);
            maxIPConnectionsServiceFactory.start(this);
            uploadLimitServiceFactory.start(this);
            maxFileDownloadSizeServiceFactory.start(this);
            maxFileUploadSizeServiceFactory.start(this);
            maxSessionDownloadsServiceFactory.start(this);
            maxSessionUploadsServiceFactory.start(this);
            maxDownloadsServiceFactory.start(this);
            maxUploadsServiceFactory.start(this);
            maxTransfersServiceFactory.start(this);
            passwordComplianceServiceFactory.start(this);
            directoryMonitorService.start(this);
            dropZoneSubsystem.start(this);
            webThemeService.start(this);
            tradingPartnerSubsystem.start(this);
            addressBookService.start(this);
            transportServiceFactory.start(this);
            sftpServiceFactory.start(this);
            aftpServiceFactory.start(this);
            httpServiceFactory.start(this);
            webDavServiceFactory.start(this);
            accountQuotaService.start(this);
            // Domains are started only after every policy factory and transport factory is
            // running. dispose() stops them before those factories are disposed.
            domainService.startDomains();
            managementService.start(this);
            // If validation throws, the catch below disposes everything that was just started,
            // including the running domains and the management service.
            licenseService.validateLicense();
            // Runs after jmxService.start. Its failures are logged as warnings and are not
            // rethrown, so a problem registering the MBean never aborts start-up.
            registerSearchingServiceJMXSupport();
            // The elapsed time counts from the TimeSpan created on entry to start(), so it leaves
            // out the constructor's work.
            logApplicationStarted(span.getElapsedMillis());
        } catch (Exception ex) {
            // Rethrowing after dispose lets main log the original cause and exit with status 1.
            dispose();
            throw ex;
        }
    }

    private void registerSearchingServiceJMXSupport() {
        try {
            // Registers a SearchingServiceStatistics wrapper around the already started
            // searchingService under the name strings[54]. Any exception is logged with message
            // strings[53].
            jmxService.registerMBean(strings[54], new SearchingServiceStatistics(searchingService));
        } catch (Exception ex) {
            logError(strings[53], ex);
        }
    }

    /**
     * Package-visible and final. It tears down in roughly the reverse of start(), except that
     * dlpService and logSearchService go first. Each dispose call runs without its own guard, so
     * an exception from one propagates and skips every call after it. Only stopResourceManager
     * catches its own failure.
     */
    final void dispose() {
        dlpService.dispose();
        logSearchService.dispose();
        managementService.dispose();
        // stopDomains runs right after the management service is disposed and before the quota and
        // transport factories, while domainService itself is disposed much later, after the
        // statistics handler.
        domainService.stopDomains();
        accountQuotaService.dispose();
        webDavServiceFactory.dispose();
        httpServiceFactory.dispose();
        aftpServiceFactory.dispose();
        sftpServiceFactory.dispose();
        transportServiceFactory.dispose();
        addressBookService.dispose();
        tradingPartnerSubsystem.dispose();
        webThemeService.dispose();
        dropZoneSubsystem.dispose();
        directoryMonitorService.dispose();
        passwordComplianceServiceFactory.dispose();
        maxTransfersServiceFactory.dispose();
        maxUploadsServiceFactory.dispose();
        maxDownloadsServiceFactory.dispose();
        maxSessionUploadsServiceFactory.dispose();
        maxSessionDownloadsServiceFactory.dispose();
        maxFileUploadSizeServiceFactory.dispose();
        maxFileDownloadSizeServiceFactory.dispose();
        uploadLimitServiceFactory.dispose();
        maxIPConnectionsServiceFactory.dispose();
        maxConcurrentConnectionsServiceFactory.dispose();
        accountAuthorizationServiceFactory.dispose();
        ipAuthorizationServiceFactory.dispose();
        timeAccessServiceFactory.dispose();
        ipAccessServiceFactory.dispose();
        resourceSubsystem.dispose();
        reportingServiceFactory.dispose();
        triggerServiceFactory.dispose();
        syslogSubsystem.dispose();
        dbLogSubsystem.dispose();
        fileLogService.dispose();
        fileRecordStoreServiceFactory.dispose();
        fileStoreServiceFactory.dispose();
        dbStoreServiceManager.dispose();
        phoneFactorServiceFactory.dispose();
        pamAuthenticationRequestHandler.dispose();
        ntlmAuthenticationService.dispose();
        ldapAuthenticator.dispose();
        ldapAccessAuthenticator.dispose();
        dbAuthenticator.dispose();
        dbAccessAuthenticator.dispose();
        customAuthenticationSubsystem.dispose();
        accountAuthenticationSubsystem.dispose();
        accountTemplateServiceFactory.dispose();
        statisticsServiceHandler.dispose();
        domainService.dispose();
        domainSessionTracker.dispose();
        failoverService.dispose();
        jmxService.dispose();
        webService.dispose();
        backupService.dispose();
        resetLostPasswordService.dispose();
        emailService.dispose();
        managementAccessService.dispose();
        documentViewerService.dispose();
        searchingService.dispose();
        keystoreService.dispose();
        dbDriversService.dispose();
        licenseService.dispose();
        // The resource manager goes down only after every subsystem has been disposed, so no
        // subsystem is still using a transacted source at that point.
        stopResourceManager();
        // Uses the instance logger, which is always set here because dispose runs only on a
        // constructed object.
        logApplicationDisposed();
    }

    /**
     * The hook thread is given this instance. Each call registers a new thread, so a second call
     * to start() would add a second hook.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
    }

    /**
     * The work directory strings[7] is created before the manager refers to it. The manager is
     * only constructed here; start() starts it and stopResourceManager stops it.
     */
    private void initFileResourceManager() throws Exception {
        FileTools.createDirectory(strings[7]);
        // Arguments are the store directory, the work directory strings[7], false to turn off
        // URL-encoding of path names, and a JDK logger adapter named strings[8].
        resourceManager = new FileResourceManager("", strings[7], false, new JDKLogger(strings[8]));
    }

    private void stopResourceManager() {
        try {
            // Stops with mode 0 and a 5000 ms timeout. A failure is only logged as a warning, so
            // dispose still goes on to log its completion.
            resourceManager.stop(0, 5000L);
        } catch (Exception ex) {
            logErrorStopResourceManager(ex);
        }
    }

    /**
     * Assembles the license enforcer from several parts: a signed ObjectDataFile read straight
     * from disk without the transaction manager, and a checker that combines a product check, a
     * host check and a dispatcher over the transport descriptors. It also takes a validator, the
     * provider map and default provider, and an EncryptedLongFile on a transacted source.
     */
    private LicenseEnforcer createLicenseService() throws Exception {
        // The signer is built from an SSH-format public key string, with null as its second
        // argument.
        DigitalSigner signer = new DigitalSigner(new SshPublicKeyString(strings[36]).getPublicKey().getKey(), null);
        // ObjectDataFile reads from a plain FileSource and is given the signer plus five names
        // from the table.
        ObjectDataFile struct = new ObjectDataFile(new FileSource(strings[30]), signer, strings[34], strings[33]
                , strings[35], strings[31], strings[28]);
        // ProductLicenseCheck uses ApplicationSettings.keyStrings, and the dispatcher is keyed to
        // the transport descriptors, so license checks see the same transport set that
        // ApplicationSettings defines.
        LicenseChecker checker = new LicenseChecker(new ProductLicenseCheck(ApplicationSettings.keyStrings)
                , new ServerLicenseHostChecker(), new LicenseDispatcher(strings[38], ApplicationSettings.transportDescriptors));
        LicenseValidator validator = new LicenseValidator(strings[37], strings[32]);
        // The EncryptedLongFile wraps a transacted source, so its updates go through the same
        // resource manager as the other stores.
        return new LicenseEnforcer(struct, ApplicationSettings.serverLicense, checker, validator, ApplicationSettings.providerMap,
                ApplicationSettings.defaultProvider, strings[27], new EncryptedLongFile(getTransactedSource(strings[26]), strings[29]));
    }

    /**
     * The driver list lives in a LineFile over a transacted source, not in an XML ComponentFile
     * like most stores here.
     */
    private DBDriversService createDBDriversService() throws Exception {
        LineFile file = new LineFile(getTransactedSource(strings[1]));
        return new DBDriversService(file);
    }

    /**
     * Builds four keystores, each stored in its own file opened through getTransactedSource with a
     * secret, which wraps it in EncipheredSource.createBlowfishSource. They are read and written
     * by different codecs: a certificate map, a public key map with three JCEPublicKeyReader
     * variants, a key pair map with RSA then DSA readers, and a PGP keystore codec.
     */
    private KeystoreService createKeystoreService() throws Exception {
        // Each getTransactedSource call here pairs a file name with a different secret from the
        // table, so each keystore file is enciphered independently.
        ComponentFile cf1 = new ComponentFile(getTransactedSource(strings[50], strings[52]), new CertificateMapCodec());
        ComponentFile cf2 = new ComponentFile(getTransactedSource(strings[44], strings[42]),
                new PublicKeyMapCodec(new JCEPublicKeyReader(strings[45], null), new JCEPublicKeyReader(strings[47], null)
                        , new JCEPublicKeyReader(strings[51], null)));
        ComponentFile cf3 = new ComponentFile(getTransactedSource(strings[48], strings[49]),
                new KeyPairMapCodec(new RSAKeyPairReader(null), new DSAKeyPairReader(null)));
        ComponentFile cf4 = new ComponentFile(getTransactedSource(strings[46], strings[43]), new PGPKeystoreCodec());
        return new KeystoreService(cf1, cf2, cf3, cf4);
    }

    private SearchingService createSearchingService() throws Exception {
        // Both the search data file and the MIME type table use plain FileSource, so neither goes
        // through the transaction manager.
        DataFile df = createDataFile(new FileSource(strings[159]));
        ExtractionFlags flags = new ExtractionFlags();
        RtfTextExtractor rtfExtractor = new RtfTextExtractor();
        PdfTextExtractor pdfExtractor = new PdfTextExtractor();
        PoiTextExtractor poiExtractor = new PoiTextExtractor();
        MimeTypeDataFile mimeTypeDataFile = new MimeTypeDataFile(new FileSource(strings[153]));
        // Seventeen registrations in all: eleven share the one ExtractionFlags instance, two share
        // the RTF extractor, one uses the PDF extractor and three share the POI extractor. Each
        // extractor is created once and reused across its names.
        TextExtractorRegistry registry = new TextExtractorRegistry(mimeTypeDataFile).register(strings[142], flags)
                .register(strings[156], flags).register(strings[146], flags)
                .register(strings[141], flags).register(strings[154], flags).register(strings[147], flags).register(strings[155], flags)
                .register(strings[139], flags).register(strings[150], flags).register(strings[157], flags)
                .register(strings[138], flags).register(strings[140], rtfExtractor).register(strings[160], rtfExtractor)
                .register(strings[158], pdfExtractor).register(strings[161], poiExtractor).register(strings[148], poiExtractor).register(strings[143], poiExtractor);
        IndexDirectory directory = new IndexDirectory(strings[151], strings[149], strings[145], strings[144]);
        // The index takes the directory layout from the four names above, the name strings[152],
        // the fixed value 10000 and the registry.
        SearchIndex2 index = new SearchIndex2(directory, strings[152], 10000, registry);
        return new SearchingService(df, ApplicationSettings.searchingConfiguration, index);
    }

    /**
     * The repository is an XML ComponentFile on a transacted source. The synchronizer also holds
     * domainService, so this must run after createDomainService has assigned it.
     */
    private void initAdministratorService() throws Exception {
        DataFileAdministratorRepository repository = new DataFileAdministratorRepository(new ComponentFile(getTransactedSource(strings[164])
                , new ComponentCodec(new XMLDataReader(), new XMLDataWriter())));
        administratorService = new AdministratorSynchronizer(repository, domainService);
    }

    /**
     * Uses the salt and iv overload of createDataFile, passing ApplicationSettings.logoBytes as
     * the salt and ApplicationSettings.macKey as the iv.
     */
    private AccountQuotaService createAccountQuotaService() throws Exception {
        DataFile df = createDataFile(strings[166], ApplicationSettings.logoBytes, ApplicationSettings.macKey);
        return new AccountQuotaService(df);
    }

    private DocumentViewerService createDocumentViewerService() {
        return new DocumentViewerService(strings[40]);
    }

    /**
     * Enciphered with saltBytes and ivBytes, and paired with
     * ApplicationSettings.managementAccessConfiguration.
     */
    private ManagementAccessService createManagementAccessService() throws Exception {
        DataFile df = createDataFile(strings[3], ApplicationSettings.saltBytes, ApplicationSettings.ivBytes);
        return new ManagementAccessService(df, ApplicationSettings.managementAccessConfiguration);
    }

    /**
     * The two email data files use the same pair of byte arrays, wrapperBytes and xorBytes, but
     * separate source names, strings[6] and strings[5].
     */
    private EmailService createEmailService() throws Exception {
        DataFile df1 = createDataFile(strings[6], ApplicationSettings.wrapperBytes, ApplicationSettings.xorBytes);
        DataFile df2 = createDataFile(strings[5], ApplicationSettings.wrapperBytes, ApplicationSettings.xorBytes);
        return new EmailService(df1, ApplicationSettings.emailConfiguration, df2, ApplicationSettings.systemProperties);
    }

    /**
     * Enciphered with zipBytes as the salt and bufferBytes as the iv.
     */
    private PasswordResetChallengeService createResetLostPasswordService() throws Exception {
        DataFile df = createDataFile(strings[2], ApplicationSettings.zipBytes, ApplicationSettings.bufferBytes);
        return new PasswordResetChallengeService(df);
    }

    private DomainStateService createBackupService() {
        return new DomainStateService(ApplicationSettings.baseDirectory, true);
    }

    /**
     * The web configuration file is transacted. The TaggedPropertiesStore shares the names
     * strings[15] and strings[17] with the HTTP service factory built later.
     */
    private JettyWebService createWebService() throws Exception {
        WebConfigurationFile wf = new WebConfigurationFile(getTransactedSource(strings[18]));
        TaggedPropertiesStore tps = new TaggedPropertiesStore("", strings[17], strings[19], strings[21], strings[15], strings[20]);
        return new JettyWebService(wf, ApplicationSettings.webConfiguration, tps, ApplicationSettings.exportFile, strings[16]);
    }

    /**
     * The configuration file is transacted, and administratorService must already be assigned,
     * since it is passed on here.
     */
    private void initJmxService() throws Exception {
        JmxServiceConfigurationFile jcf = new JmxServiceConfigurationFile(getTransactedSource(strings[105]));
        jmxService = new JmxService(jcf, ApplicationSettings.jmxConfiguration, administratorService);
    }

    /**
     * The failover data file is enciphered with sealBytes and tokenBytes. Peers connect through a
     * SocketConnectorFactory that has its own cached thread pool and the shared message codec.
     */
    private FailoverService createFailoverService() throws Exception {
        DataFile df = createDataFile(strings[170], ApplicationSettings.sealBytes, ApplicationSettings.tokenBytes);
        // Each call builds a separate executor, so the failover connector and the management
        // connector never share threads.
        SocketConnectorFactory scf = new SocketConnectorFactory(5, null, null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[169])), ApplicationSettings.messageCodec);
        SocketSslConnectionProtector sscp = new SocketSslConnectionProtector();
        // The SSL context is built from the keystore file strings[171], with strings[10] passed
        // both to JCE.keyStoreFile and as the following argument, plus SSL parameters read from
        // strings[14].
        KeystoreSSLContextFactory contextFactory = new KeystoreSSLContextFactory(strings[12],
                JCE.keyStoreFile(new FileSource(strings[171]), strings[10]), strings[10],
                new SSLParametersFile(new FileSource(strings[14])), false);
        ClientManager cm = new ClientManager(3, scf, contextFactory, sscp, new ManagerConfiguration(strings[168], 10880, 10000L, "", ""));
        HeartBeat hb = new HeartBeat(5000L, new HeartBeat.NullListener());
        return new FailoverService(df, ApplicationSettings.failoverConfiguration, cm, hb);
    }

    /**
     * Uses the same SSL setup as createFailoverService, except for the keystore file strings[11]
     * and the thread name strings[13]. Both use strings[12] and strings[10] in the same positions.
     */
    private ServerManagementService createManagementService() throws Exception {
        ServerManagementServiceConfigurationFile cf = new ServerManagementServiceConfigurationFile(getTransactedSource(strings[9]));
        SocketConnectorFactory scf = new SocketConnectorFactory(5, null, null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[13])), ApplicationSettings.messageCodec);
        SocketSslConnectionProtector sscp = new SocketSslConnectionProtector();
        KeystoreSSLContextFactory contextFactory = new KeystoreSSLContextFactory(strings[12],
                JCE.keyStoreFile(new FileSource(strings[11]), strings[10]), strings[10],
                new SSLParametersFile(new FileSource(strings[14])), false);
        return new ServerManagementService(3, cf, scf, contextFactory, sscp, domainService, administratorService, logSearchService, dlpService);
    }

    /**
     * ApplicationSettings.versionFile is shared by this service, the log search store, the DLP
     * rule store and DataFileStore.
     */
    private FileDomainService createDomainService() {
        return new FileDomainService(ApplicationSettings.versionFile, strings[22], strings[23]);
    }

    /**
     * The store gets names and codecs only, with no resourceManager or transacted source from this
     * method. The service also holds domainService, so this runs after createDomainService.
     */
    private void initLogSearchService() {
        LogSearchStore2 story = new LogSearchStore2(ApplicationSettings.versionFile, strings[162],
                new ComponentCodec(new XMLDataReader(), new XMLDataWriter()), new LogRecordCodec());
        logSearchService = new LogSearchService(domainService, story);
    }

    /**
     * The rule store receives the XML component codec and ApplicationSettings.dlpRules. dlpService
     * must be set before the transports and triggers that take it are built.
     */
    private void initDlpService() {
        DlpRuleStore story = new DlpRuleStore(ApplicationSettings.versionFile, strings[4]
                , new ComponentCodec(new XMLDataReader(), new XMLDataWriter()), ApplicationSettings.dlpRules);
        dlpService = new DlpRuleService(story);
    }

    /**
     * Reads serviceFileFactory at call time, so it must be called after initServiceFileFactory. It
     * also receives the directory monitor configuration, a report codec and the fixed value 1000.
     */
    private void initDirectoryMonitorService() {
        directoryMonitorService = new DirectoryMonitorSubsystem(strings[58], serviceFileFactory, ApplicationSettings.directoryMonitorConfiguration, strings[57]
                , ApplicationSettings.reportCodec, 1000);
    }

    /**
     * DataFileStore receives the shared resourceManager, so initFileResourceManager must have run
     * first. This object becomes the SubsystemContext for every subsystem built after it.
     */
    private void initServiceFileFactory() {
        serviceFileFactory = new DataFileStore(ApplicationSettings.versionFile, strings[25], strings[24], resourceManager, ApplicationSettings.zeroBytes, ApplicationSettings.auxBytes);
    }

    /**
     * Builds the SFTP subsystem from four name-keyed factory maps and a configuration that lists
     * which of those names are used. The subsystem gets its own cached executor and the shared DLP
     * and searching services.
     */
    private SftpServerSubsystem createSftpServiceFactory(SubsystemContext context) {
        // Only one key exchanger is registered, under strings[133]. It uses the GROUP_1 base and
        // modulus constants of ServerDHKeyExchanger.
        Map keyExchangerFactoriesByName = CollectionTools.map(Pair.pair(strings[133],
                new ServerDHKeyExchanger(ServerDHKeyExchanger.GROUP_1_BASE, ServerDHKeyExchanger.GROUP_1_MODULUS, strings[111])));
        // Thirteen cipher entries: twelve JceCipherFactory instances and one NoneCipherFactory
        // under strings[117]. Every JCE factory here, like the MAC factories and the key
        // exchanger, receives strings[111] as its second argument. Some algorithm names appear
        // under several keys with different numeric pairs, such as strings[124] with 32/16, 24/16
        // and 16/16.
        Map cipherFactoriesByName = CollectionTools.map(Pair.pair(strings[132],
                new JceCipherFactory(strings[109], strings[111], 16, 8)), Pair.pair(strings[115]
                , new JceCipherFactory(strings[118], strings[111], 24, 8)),
                Pair.pair(strings[108], new JceCipherFactory(strings[131], strings[111], 32, 16)),
                Pair.pair(strings[120], new JceCipherFactory(strings[131], strings[111], 32, 16)),
                Pair.pair(strings[128], new JceCipherFactory(strings[124], strings[111], 32, 16)),
                Pair.pair(strings[119], new JceCipherFactory(strings[124], strings[111], 24, 16)),
                Pair.pair(strings[134], new JceCipherFactory(strings[124], strings[111], 16, 16)),
                Pair.pair(strings[126], new JceCipherFactory(strings[135], strings[111], 32, 16)),
                Pair.pair(strings[123], new JceCipherFactory(strings[135], strings[111], 24, 16)),
                Pair.pair(strings[130], new JceCipherFactory(strings[135], strings[111], 16, 16)),
                Pair.pair(strings[121], new JceCipherFactory(strings[127], strings[111], 16, 8)),
                Pair.pair(strings[122], new JceCipherFactory(strings[114], strings[111], 16, 8)),
                Pair.pair(strings[117], new NoneCipherFactory()));
        // strings[117] keys the none factory in all three algorithm maps: cipher, MAC and
        // compression.
        Map macFactoriesByName = CollectionTools.map(Pair.pair(strings[116],
                new JceMacFactory(strings[129], strings[111], 20)), Pair.pair(strings[110], new JceMacFactory(strings[107], strings[111], 16)),
                Pair.pair(strings[117], new NoneMacFactory()));
        Map compressionFactoriesByName = CollectionTools.map(
                Pair.pair(strings[113], new ZlibCompressionFactory()), Pair.pair(strings[117], new NoneCompressionFactory()));
        // The configuration lists only part of the registered names: one key exchange, the ciphers
        // strings[132] and strings[115], the MACs strings[116] and strings[110], and compression
        // strings[113]. The other entries, including the none factories, stay in the maps but are
        // not listed here.
        SftpConfiguration configuration = new SftpConfiguration("", strings[125], "",
                new String[]{strings[133]}, new String[]{strings[132], strings[115]},
                new String[]{strings[116], strings[110]},
                new String[]{strings[113]}, 300000L, null, null);
        // Each SFTP subsystem gets its own cached pool, with threads named through
        // NamedThreadFactory.daemonsFactory(strings[136]).
        ExecutorService service = Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[136]));
        return new SftpServerSubsystem(strings[112], context, configuration, keyExchangerFactoriesByName
                , cipherFactoriesByName, macFactoriesByName, compressionFactoriesByName, service, dlpService, searchingService);
    }

    /**
     * Like SFTP, AFTP gets its own cached executor, with thread names from strings[56], plus the
     * shared DLP and searching services.
     */
    private AftpService createAftpServiceFactory(SubsystemContext context) {
        return new AftpService(strings[55], context, ApplicationSettings.aftpConfiguration
                , Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[56])), dlpService, searchingService);
    }

    /**
     * strings[17] is both the subsystem name and a later argument. WebDAV below follows the same
     * pattern with strings[165], and both pass strings[15].
     */
    private HttpServiceFactory createHttpServiceFactory(SubsystemContext context) {
        return new HttpServiceFactory(strings[17], context, strings[15], strings[17], dlpService, searchingService);
    }

    private WebDavService createWebDavServiceFactory(SubsystemContext context) {
        return new WebDavService(strings[165], context, strings[15], strings[165], dlpService, searchingService);
    }

    /**
     * Needs dlpService and searchingService to be set already. getFunctions may throw, which
     * aborts construction.
     */
    private void initTriggerServiceFactory(SubsystemContext context) throws Exception {
        triggerServiceFactory = new TriggerServiceFactory(strings[39], context, getFunctions(), new TriggerServiceConfiguration(), dlpService, searchingService);
    }

    /**
     * Collects classes from a ManifestClassProvider over ApplicationSettings.yieldFile and
     * strings[41]. It then passes that collection with ApplicationSettings.functionClasses to
     * CollectionTools.add and returns the same collection object.
     */
    private Collection<Class> getFunctions() throws Exception {
        // The provider's result is a raw Collection, so the return as Collection<Class> is
        // unchecked.
        Collection functions = new ManifestClassProvider(ApplicationSettings.yieldFile, strings[41]).getClasses();
        CollectionTools.add(functions, ApplicationSettings.functionClasses);
        return functions;
    }

    /**
     * All four overloads end in createDataFile(DataSource). This one enciphers with a string
     * secret, the next uses salt and iv arrays, and the third uses a plain transacted source.
     */
    private <T> DataFile<T> createDataFile(final String sourceName, final String secret) throws Exception {
        return createDataFile(getTransactedSource(sourceName, secret));
    }

    /**
     * The salt and iv arrays go unchanged to EncipheredSource.createBlowfishSource through
     * getTransactedSource.
     */
    private <T> DataFile<T> createDataFile(final String sourceName, final byte[] salt, final byte[] iv) throws Exception {
        return createDataFile(getTransactedSource(sourceName, salt, iv));
    }

    /**
     * Not enciphered, but still transacted through resourceManager.
     */
    private <T> DataFile<T> createDataFile(final String sourceName) throws Exception {
        return createDataFile(getTransactedSource(sourceName));
    }

    /**
     * Every data file made here has the same shape: a ComponentFile with a new XML reader and
     * writer codec. The raw ComponentFile is returned as DataFile<T> without a type check.
     */
    private <T> DataFile<T> createDataFile(final DataSource source) throws Exception {
        return new ComponentFile(source, new ComponentCodec(new XMLDataReader(), new XMLDataWriter()));
    }

    /**
     * Every file opened this way takes part in the transactions of the shared resourceManager.
     * Calling it before initFileResourceManager would pass null.
     */
    private DataSource getTransactedSource(final String sourceName) throws Exception {
        return new TransactedFileSource(sourceName, resourceManager);
    }

    /**
     * The cipher layer wraps the transacted source, rather than the other way round, so the
     * transaction manager handles the enciphered bytes.
     */
    private DataSource getTransactedSource(final String sourceName, final String secret) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(sourceName), secret);
    }

    /**
     * Same layering as the secret-based overload, but keyed by explicit salt and iv arrays.
     */
    private DataSource getTransactedSource(final String sourceName, final byte[] salt, final byte[] iv) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(sourceName), salt, iv);
    }

    /**
     * The isLoggable check skips String.format when INFO is off. The format strings[0] receives
     * the elapsed milliseconds.
     */
    private void logApplicationStarted(long elapsed) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0], elapsed));
        }
    }

    /**
     * Logged once at the end of dispose(), after the resource manager stop has been attempted.
     */
    private void logApplicationDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[163]);
        }
    }

    /**
     * Logged at WARNING with the exception attached. The failure is not rethrown, so dispose()
     * finishes.
     */
    private void logErrorStopResourceManager(Exception ex) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[167], ex);
        }
    }

    /**
     * The general warning helper used by registerSearchingServiceJMXSupport. It does nothing when
     * WARNING is not loggable.
     */
    private void logError(String msg, Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, msg, throwable);
        }
    }

    /**
     * Only a one-character input is changed: its single char is XORed with 0x54, which is 84.
     * decodeString then XORs that char with 70, its key for index 0, so the net change is 84 ^ 70
     * = 18. Inputs of any other length get only decodeString's pass. toCharArray returns a new
     * array, so decodeString can change it without touching the literal.
     */
    private static char[] decodeChars(String encoded) {
        char[] temp = encoded.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x54;
        }
        return temp;
    }

    // Each character is XOR-ed with a repeating five-value key.
    private static String decodeString(char[] masked) {
        // The key depends on the position modulo 5: index 0 uses 70, 1 uses 2, 2 uses 14, 3 uses
        // 124 and 4 uses 84. Index 5 starts over at 70, so a seven-char input is XORed with 70, 2,
        // 14, 124, 84, 70, 2. The array is changed in place.
        for (int len = masked.length, i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 84;
                    break;
            }
            masked[i] = (char) (masked[i] ^ key);
        }
        // Interning makes equal table entries the same String instance.
        return new String(masked).intern();
    }
}
