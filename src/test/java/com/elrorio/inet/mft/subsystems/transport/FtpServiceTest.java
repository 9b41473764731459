package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.ServiceCreationRequest;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DlpRuleStore;
import com.elrorio.inet.mft.subsystems.FileDomainService;
import com.elrorio.inet.mft.subsystems.searching.ExtractionFlags;
import com.elrorio.inet.mft.subsystems.searching.IndexDirectory;
import com.elrorio.inet.mft.subsystems.searching.MimeTypeDataFile;
import com.elrorio.inet.mft.subsystems.searching.SearchIndex2;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.searching.TextExtractorRegistry;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's FTP service, made and started as ServerApplication's FtpService makes it for a domain
 * (FileDomainService's domain, the service files in a DataFileStore), with a client over loopback. The
 * service files are enciphered under an empty hidden cipher name (the service starts with the default
 * configuration and no descriptors), and the FTP command router registers its commands under empty
 * hidden names, so the domain's FTP service is never made: nothing listens, and no login or transfer runs.
 */
public class FtpServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommonEventContext server;
    private FileDomainService domains;
    private FtpService ftp;
    private int port;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("server");
        server = new CommonEventContext("server");
        // a new domain's description is written in an empty hidden charset (see creatingADomainStops), so
        // the domain is one the domain service finds in its directory when it starts
        assertTrue(new File(dir, "domains/d1").mkdirs());
        domains = new FileDomainService(new File(dir, "domains"), "description", "autostart");
        domains.start(server);
        ComponentCodec codec = new ComponentCodec(new XMLDataReader(), new XMLDataWriter());
        // No DLP rules, so no transfer is blocked by DLP.
        DlpRuleService dlp = new DlpRuleService(new DlpRuleStore(dir, "dlp", codec, Collections.emptyList()));
        IndexDirectory storage = new IndexDirectory(new File(dir, "index").getAbsolutePath(), "search", "groups", "accounts");
        TextExtractorRegistry extractors = new TextExtractorRegistry(new MimeTypeDataFile(new FileSource(new File(dir, "mime.types"))))
                .register("text/plain", new ExtractionFlags());
        SearchingService searching = new SearchingService(new ComponentFile<SearchingServiceConfiguration>(new FileSource(new File(dir, "searching.xml")), codec),
                new SearchingServiceConfiguration(null, false, false, false, false, 10), new SearchIndex2(storage, "files", 10000, extractors));
        File tx = tmp.newFolder("tx");
        // The transaction log goes to a null writer, so it is discarded.
        FileResourceManager resources = new FileResourceManager(dir.getAbsolutePath(), tx.getAbsolutePath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        // The resource manager must be started before the store opens transactions on it.
        resources.start();
        DataFileStore store = new DataFileStore(new File(dir, "services"), "service", "configuration", resources, new byte[16], new byte[8]);
        ftp = new FtpService("ftp", store, new FtpConfiguration(), dlp, searching);
        ftp.start(server);
        // The probe only finds a free port and closes before the test uses it. Another process
        // could take the port in between.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        // Releases what the FTP service holds, even though no domain FTP service was made.
        ftp.dispose();
    }

    @Test
    public void creatingADomainStops() {
        try {
            // A failure inside the handler comes back as a RequestException that wraps the charset
            // error.
            server.post(new DomainRequest3(new Domain(server, "d2", "second")));
            fail("the description's charset is an empty hidden string");
        } catch (Request.RequestException expected) {
            assertTrue(expected.getCause() instanceof UnsupportedEncodingException);
        }
    }

    /**
     * The timeout bounds the connect attempt below if something does listen.
     */
    @Test(timeout = 30000)
    public void aDomainsFtpServiceStopsAtItsCommandNames() throws Exception {
        Domain domain = domains.getDomain("d1");
        FtpServiceDescriptor descriptor = new FtpServiceDescriptor("127.0.0.1", port, "FTP", null);
        try {
            server.post(new ServiceCreationRequest(domain, descriptor));
            fail("the FTP commands are registered under empty hidden names");
        } catch (Request.RequestException expected) {
            // The descriptor is refused where the command names are registered.
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
        ServiceConfigurationsRequest services = server.post(new ServiceConfigurationsRequest("d1"));
        // The failed creation leaves no descriptor, while the default FTP configuration is still
        // listed.
        assertEquals(0, services.getServiceDescriptors().length);
        assertEquals(1, services.getConfigurations().length);
        // ConnectException shows nothing bound the probed port.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("no FTP service listens");
        } catch (ConnectException expected) {
        }
    }
}
