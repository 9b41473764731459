package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.AdministratorSynchronizer;
import com.elrorio.inet.mft.subsystems.DataFileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DlpRuleStore;
import com.elrorio.inet.mft.subsystems.FileDomainService;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.audit.LogRecordCodec;
import com.elrorio.inet.mft.subsystems.audit.LogRecordSink;
import com.elrorio.inet.mft.subsystems.audit.LogSearchStore;
import com.elrorio.inet.mft.subsystems.audit.NotFoundException;
import com.elrorio.inet.mft.subsystems.audit.StoreException;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.audit.LogSearchStore2;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.management.messages.ErrorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainNamesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.InitMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LoginMessage;
import com.elrorio.inet.mft.subsystems.management.messages.OkMessage;
import com.elrorio.inet.mft.subsystems.management.messages.PauseDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ResumeDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDomainMessage;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketConnection;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.NullTrustManager;
import com.elrorio.util.net.ssl.SSLContextFactory;
import com.elrorio.util.net.ssl.SSLParametersFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The server side of the management protocol, made as ServerApplication makes it (its domain,
 * administrator, log search and DLP services over files, a TLS socket acceptor with the XML message
 * codec), answering the management client (ClientManager) over loopback.
 */
public class ManagementServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ExecutorService executor;
    private ServerManagementService service;
    private SSLContextFactory sslContexts;
    private SocketConnectorFactory connectors;
    private int port;
    private File dir;
    private FileDomainService domains;
    private CommonEventContext context;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("server");
        executor = Executors.newCachedThreadPool();
        // the server's keystore file (JCE.keyStoreFile) reads with an empty hidden key store type (see
        // keystoreFileStops), so the TLS context is made from the keys directly
        KeyStore keys = new TestKeys().keyStore("pw".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "pw".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), new TrustManager[]{new NullTrustManager()}, new SecureRandom());
        sslContexts = () -> tls;
        connectors = new SocketConnectorFactory(5, null, null, executor, new XMLMessageCodec());
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }

        domains = new FileDomainService(new File(dir, "domains"), "description", "autostart");
        ComponentCodec codec = new ComponentCodec(new XMLDataReader(), new XMLDataWriter());
        DataFileAdministratorRepository administrators = new DataFileAdministratorRepository(
                new ComponentFile(new FileSource(new File(dir, "administrators.xml")), codec));
        // the server's log search store stops at its empty hidden file pattern (see logSearchStoreStops), so
        // this one keeps no searches
        LogSearchService logSearches = new LogSearchService(domains, new NoSearches());
        DlpRuleService dlp = new DlpRuleService(new DlpRuleStore(dir, "dlp", codec, Collections.emptyList()));
        // the server's properties file keeps host, port and timeout under empty hidden keys (see
        // configurationFileStops), so the configuration is kept as the other data files are
        ComponentFile<ServerManagementServiceConfiguration> configuration = new ComponentFile<>(new FileSource(new File(dir, "management.xml")), codec);
        configuration.write(new ServerManagementServiceConfiguration("127.0.0.1", port, 10000L));

        service = new ServerManagementService(3, configuration, connectors, sslContexts, new SocketSslConnectionProtector(),
                domains, new AdministratorSynchronizer(administrators, domains), logSearches, dlp);
        context = new CommonEventContext("server");
        service.start(context);
    }

    @After
    public void tearDown() {
        service.dispose();
        executor.shutdownNow();
    }

    @Test
    public void configurationFileStops() throws Exception {
        ServerManagementServiceConfigurationFile file = new ServerManagementServiceConfigurationFile(new FileSource(tmp.newFile("management.properties")));
        file.write(new ServerManagementServiceConfiguration("127.0.0.1", 10880, 10000L));
        assertEquals("10000", file.read().getHost());
    }

    @Test
    public void keystoreFileStops() throws Exception {
        File keystore = tmp.newFile("keystore");
        try (OutputStream out = new FileOutputStream(keystore)) {
            new TestKeys().keyStore("pw".toCharArray()).store(out, "pw".toCharArray());
        }
        try {
            new KeystoreSSLContextFactory("TLS", JCE.keyStoreFile(new FileSource(keystore), "pw"), "pw",
                    new SSLParametersFile(new FileSource(new File(tmp.getRoot(), "ssl.properties"))), false).create();
            fail("the key store type is an empty hidden string");
        } catch (SSLContextFactory.CreationException expected) {
        }
    }

    @Test
    public void logSearchStoreStops() {
        try {
            new LogSearchStore2(tmp.getRoot(), "searches", new ComponentCodec(new XMLDataReader(), new XMLDataWriter()), new LogRecordCodec());
            fail("its file pattern is an empty hidden string");
        } catch (Throwable expected) {
        }
    }

    @Test(timeout = 30000)
    public void answersTheClientsMessagesOverTls() throws Exception {
        SyncMessageConnection<Message> connection = connect();
        try {
            connection.write(new InitMessage(3));
            assertTrue(connection.read() instanceof OkMessage);

            // another protocol version is refused with the server's version; the error's code is lost on
            // the way, as the XML codec writes enum constants through an empty hidden method name
            connection.write(new InitMessage(2));
            ErrorMessage refused = (ErrorMessage) connection.read();
            assertEquals("3", refused.getDescription());
            assertNull(refused.getCode());

            // no message but the login is answered before the client logs in
            connection.write(new GetDomainNamesMessage());
            assertTrue(connection.read() instanceof ErrorMessage);
        } finally {
            connection.close();
        }
    }

    @Test(timeout = 30000)
    public void theLoginStopsAtTheAdministratorsPasswordHash() throws Exception {
        SyncMessageConnection<Message> connection = connect();
        try {
            connection.write(new InitMessage(3));
            assertTrue(connection.read() instanceof OkMessage);
            // no administrator is stored, and the refused one's password hash needs an empty hidden charset
            connection.write(new LoginMessage("admin", "secret"));
            assertTrue(connection.read() instanceof ErrorMessage);
        } finally {
            connection.close();
        }

        ClientManager client = new ClientManager(3, connectors, sslContexts, new SocketSslConnectionProtector(),
                new ManagerConfiguration("127.0.0.1", port, 10000L, "admin", "secret"));
        try {
            client.open();
            fail("the client cannot log in");
        } catch (Manager.ManagerException expected) {
        }
        assertFalse(client.isOpen());
    }

    @Test(timeout = 30000)
    public void aClientThatIsNotLoggedInLeavesTheDomainsAlone() throws Exception {
        assertTrue(new File(dir, "domains/sales").mkdirs());
        domains.start(context);
        domains.startDomain("sales");
        SyncMessageConnection<Message> connection = connect();
        try {
            connection.write(new InitMessage(3));
            assertTrue(connection.read() instanceof OkMessage);
            Message[] messages = {new StartDomainMessage("sales"), new PauseDomainMessage("sales"),
                    new ResumeDomainMessage("sales"), new StoreDomainMessage(new DomainDescriptor("sales", "new"))};
            for (Message message : messages) {
                connection.write(message);
                assertTrue(connection.read() instanceof ErrorMessage);
                assertTrue(domains.getDomain("sales").isRunning());
            }
        } finally {
            connection.close();
        }
    }

    @SuppressWarnings("unchecked")
    private SyncMessageConnection<Message> connect() throws Exception {
        SyncMessageConnection<Message> plain = connectors.createConnector(
                new ConnectionDescriptor(new TransportAddress("127.0.0.1", port), 10000L)).connect();
        SocketSslConnectionProtector protector = new SocketSslConnectionProtector();
        return (SyncMessageConnection<Message>) protector.protect((SocketConnection) plain, sslContexts.create(), null, false, true);
    }

    private static class NoSearches implements LogSearchStore {
        public List<LogSearch> listSearches(String userName) {
            return Collections.emptyList();
        }

        public LogSearch getSearch(String userName, String searchName) throws NotFoundException {
            throw new NotFoundException();
        }

        public void saveSearch(String userName, LogSearch search) throws StoreException {
            throw new StoreException();
        }

        public void deleteSearch(String userName, String searchName) throws StoreException {
            throw new StoreException();
        }

        public String exportSearch(String userName, LogSearch search) throws StoreException {
            throw new StoreException();
        }

        public LogRecordSink openRecordSink(String userName, String searchName) throws StoreException {
            throw new StoreException();
        }
    }
}
