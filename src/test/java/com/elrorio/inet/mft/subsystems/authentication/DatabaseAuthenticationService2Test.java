package com.elrorio.inet.mft.subsystems.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.inet.mft.subsystems.PostgresTestServer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database sign-in (DbAuthenticator, DatabaseAuthenticationService2) against a PostgreSQL server started in a temporary folder (skipped where no
 * PostgreSQL binaries are installed).
 */
public class DatabaseAuthenticationService2Test {
    /**
     * One server serves the whole class. It is started once before the tests and stopped once
     * after them.
     */
    private static final PostgresTestServer server = new PostgresTestServer();
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Without PostgreSQL binaries, start() fails an assumption here, which skips every test of
        // the class.
        url = server.start();
        // User mft signs in with an empty password because initdb set trust authentication.
        try (Connection connection = DriverManager.getConnection(url, "mft", "");
             Statement statement = connection.createStatement()) {
            // The table lives in the postgres database, the one the URL names.
            statement.execute("CREATE TABLE users (login VARCHAR(40), pass VARCHAR(40))");
            statement.execute("INSERT INTO users VALUES ('alice', 'secret')");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    // the management client's check of database sign-in settings, as ServerApplication creates it
    private static boolean check(String sql) throws Exception {
        // Each check gets its own store folder, which is removed afterwards.
        File tx = Files.createTempDirectory("pgauth-tx").toFile();
        FileResourceManager resources = new FileResourceManager(tx.getPath(), new File(tx, "work").getPath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        DbAuthenticator authenticator = new DbAuthenticator("db",
                new DataFileStore(tx, "service", "configuration", resources, new byte[16], new byte[8]));
        DBAuthenticationServiceDescriptor descriptor = new DBAuthenticationServiceDescriptor(url, "mft", "", sql, null, null, "statement");
        try {
            // A matching row returns true. No row is expected to throw RequestFailedException, as
            // the test below asserts.
            return authenticator.handle(new ServiceDescriptorRequest3(descriptor, "alice", "secret", "127.0.0.1"),
                    new CommonEventContext("domain"));
        } finally {
            // rm runs as the current user. If it fails, the exception thrown here replaces the
            // check's own result or exception.
            server.run("rm", "-rf", tx.getPath());
        }
    }

    @Test
    public void signInQueryFindsRowOrRefuses() throws Exception {
        assertTrue(check("SELECT login FROM users WHERE login = 'alice'"));
        try {
            check("SELECT login FROM users WHERE login = 'bob'");
            fail("no row must refuse the sign-in");
        } catch (RequestFailedException expected) {
        }
    }

    @Test
    public void namedParametersStopAtTheEmptyHiddenColumnNames() throws Exception {
        // the parameter names the service binds (its login and password names) are hidden strings,
        // empty in this source: a query that names its parameters finds no value for them
        try {
            check("SELECT login FROM users WHERE login = :login AND pass = :password");
            fail("named parameters without values must fail");
        } catch (Request.RequestException expected) {
            // The failure must be a request error other than a refused sign-in. This keeps a query
            // that cannot run apart from wrong credentials.
            assertFalse(expected instanceof RequestFailedException);
        }
    }
}
