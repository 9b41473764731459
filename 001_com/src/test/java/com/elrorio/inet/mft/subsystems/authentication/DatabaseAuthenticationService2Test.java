package com.elrorio.inet.mft.subsystems.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database sign-in (DbAuthenticator, DatabaseAuthenticationService2) against a PostgreSQL server started in a temporary folder (skipped where no
 * PostgreSQL binaries are installed).
 */
public class DatabaseAuthenticationService2Test {
    private static File bin;
    private static File data;
    private static String url;
    private static String[] asUser = new String[0];

    @BeforeClass
    public static void startServer() throws Exception {
        for (String dir : new String[] {"/usr/lib/postgresql/15/bin", "/usr/local/bin"}) {
            if (new File(dir, "initdb").canExecute() && new File(dir, "pg_ctl").canExecute()) {
                bin = new File(dir);
                break;
            }
        }
        Assume.assumeNotNull(bin);
        data = Files.createTempDirectory("pgauth").toFile();
        if ("root".equals(System.getProperty("user.name"))) {
            // the server refuses to run as root: run it as the postgres user
            asUser = new String[] {"runuser", "-u", "postgres", "--"};
            run("chown", "postgres", data.getPath());
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        run(new File(bin, "initdb").getPath(), "-D", data.getPath(), "-U", "mft", "--auth=trust", "-E", "UTF8");
        run(new File(bin, "pg_ctl").getPath(), "-D", data.getPath(), "-w", "-l", new File(data, "log").getPath(),
            "-o", "-p " + port + " -h 127.0.0.1 -k " + data.getPath(), "start");
        url = "jdbc:postgresql://127.0.0.1:" + port + "/postgres";
        try (Connection connection = DriverManager.getConnection(url, "mft", "");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE users (login VARCHAR(40), pass VARCHAR(40))");
            statement.execute("INSERT INTO users VALUES ('alice', 'secret')");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (url != null) {
            run(new File(bin, "pg_ctl").getPath(), "-D", data.getPath(), "-w", "-m", "fast", "stop");
            run("rm", "-rf", data.getPath());
        }
    }

    private static void run(String... command) throws Exception {
        // chown and rm run as this user, the server's programs as the server's user
        List<String> line = new ArrayList<>(Arrays.asList(command));
        if (!command[0].equals("chown") && !command[0].equals("rm")) {
            line.addAll(0, Arrays.asList(asUser));
        }
        Process process = new ProcessBuilder(line).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }

    // the management client's check of database sign-in settings, as ServerApplication creates it
    private static boolean check(String sql) throws Exception {
        File tx = Files.createTempDirectory("pgauth-tx").toFile();
        FileResourceManager resources = new FileResourceManager(tx.getPath(), new File(tx, "work").getPath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        DbAuthenticator authenticator = new DbAuthenticator("db",
                new DataFileStore(tx, "service", "configuration", resources, new byte[16], new byte[8]));
        DBAuthenticationServiceDescriptor descriptor = new DBAuthenticationServiceDescriptor(url, "mft", "", sql, null, null, "statement");
        try {
            return authenticator.handle(new ServiceDescriptorRequest3(descriptor, "alice", "secret", "127.0.0.1"),
                    new CommonEventContext("domain"));
        } finally {
            run("rm", "-rf", tx.getPath());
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
            assertFalse(expected instanceof RequestFailedException);
        }
    }
}
