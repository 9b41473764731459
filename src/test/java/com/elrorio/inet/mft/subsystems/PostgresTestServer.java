package com.elrorio.inet.mft.subsystems;

import org.junit.Assume;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PostgreSQL server of a test's own, started in a temporary folder from Debian's binaries (the test is
 * skipped where none are installed); as root, its programs run as the package's postgres user. User "mft",
 * no password.
 */
public class PostgresTestServer {
    private File bin;
    private File data;
    private String url;
    private String[] asUser = new String[0];

    /** Starts the server and gives its JDBC URL. */
    public String start() throws Exception {
        // The first folder that holds both initdb and pg_ctl wins. Later folders are not checked
        // once one matches.
        for (String dir : new String[] {"/usr/lib/postgresql/15/bin", "/usr/local/bin"}) {
            if (new File(dir, "initdb").canExecute() && new File(dir, "pg_ctl").canExecute()) {
                bin = new File(dir);
                break;
            }
        }
        // If neither folder has both programs, bin stays null and the test is skipped rather than
        // failed.
        Assume.assumeNotNull(bin);
        data = Files.createTempDirectory("pgtest").toFile();
        if ("root".equals(System.getProperty("user.name"))) {
            // the server refuses to run as root: run it as the postgres user
            asUser = new String[] {"runuser", "-u", "postgres", "--"};
            // chown runs as the current user (run() never prefixes it), so the data folder is
            // handed to postgres before initdb writes to it as that user.
            run("chown", "postgres", data.getPath());
        }
        int port;
        // Port 0 asks the system for a free port. The socket is closed before the server binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        run(new File(bin, "initdb").getPath(), "-D", data.getPath(), "-U", "mft", "--auth=trust", "-E", "UTF8");
        // -w makes pg_ctl wait until the server is up, so the URL works once start() returns. -k
        // puts the server's Unix socket in the data folder.
        run(new File(bin, "pg_ctl").getPath(), "-D", data.getPath(), "-w", "-l", new File(data, "log").getPath(),
            "-o", "-p " + port + " -h 127.0.0.1 -k " + data.getPath(), "start");
        url = "jdbc:postgresql://127.0.0.1:" + port + "/postgres";
        return url;
    }

    public void stop() throws Exception {
        // url is set only after pg_ctl start succeeded, so stop() does nothing when start() was
        // skipped or failed earlier.
        if (url != null) {
            run(new File(bin, "pg_ctl").getPath(), "-D", data.getPath(), "-w", "-m", "fast", "stop");
            run("rm", "-rf", data.getPath());
        }
    }

    public void run(String... command) throws Exception {
        // chown and rm run as this user, the server's programs as the server's user
        List<String> line = new ArrayList<>(Arrays.asList(command));
        if (!command[0].equals("chown") && !command[0].equals("rm")) {
            line.addAll(0, Arrays.asList(asUser));
        }
        // Output is discarded, so a failure names only the command. The server writes its own
        // messages to data/log.
        Process process = new ProcessBuilder(line).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
