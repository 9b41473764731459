package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ServiceStartRequest;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The management client's check of a database store's settings, handled by the DbStoreServiceManager that
 * ServerApplication makes, against a PostgreSQL server of the test's own. The store connects through its
 * connection pool, but its queries are empty hidden strings: the server runs the empty query and returns no
 * rows, so the check fails there, and so would every account or group the store reads or writes.
 */
public class DbStoreServiceManagerTest {

    /**
     * One server is shared by the whole class. It is started once before all tests and stopped
     * after them.
     */
    private static final PostgresTestServer server = new PostgresTestServer();
    private static String url;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // start gives back the JDBC URL the store descriptor connects to.
        url = server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theStoreConnectsAndStopsAtItsEmptyQuery() throws Exception {
        File dir = tmp.newFolder("server");
        FileResourceManager resources = new FileResourceManager(dir.getPath(), tmp.newFolder("tx").getPath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        DbStoreServiceManager stores = new DbStoreServiceManager("db",
                new DataFileStore(dir, "service", "configuration", resources, new byte[16], new byte[8]));
        try {
            // handle runs the start request directly. The store's failure comes back as a
            // RequestException whose cause is the SQLException.
            stores.handle(new ServiceStartRequest(new DBStoreServiceDescriptor(url, "mft", "", 2, 60000)), new CommonEventContext("server"));
            fail("the store's queries are empty hidden strings");
        } catch (Request.RequestException expected) {
            assertTrue(expected.getCause() instanceof SQLException);
            // no data, not a failed connection: the empty query ran on the server
            assertEquals("02000", ((SQLException) expected.getCause()).getSQLState());
        }
    }
}
