package com.elrorio.inet.util.connection;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SocketConnectorTest {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PassiveSocketConnector passive;

    @After
    public void tearDown() {
        if (passive != null) {
            passive.close();
        }
        executor.shutdownNow();
    }

    @Test(timeout = 10000)
    public void passiveAndActiveConnectorsCarryMessagesBothWays() throws Exception {
        passive = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        // Accepting blocks until a peer connects, so it runs on the worker while this thread
        // connects.
        Future<Connection> accepted = executor.submit(() -> passive.openConnection());
        Connection client = new ActiveSocketConnector("127.0.0.1", passive.getPort()).openConnection();
        Connection server = accepted.get(5, TimeUnit.SECONDS);
        try {
            assertEquals(passive.getPort(), client.getRemotePort());
            // Both ends see one TCP connection, so the server's remote port is the client's local
            // port.
            assertEquals(client.getLocalPort(), server.getRemotePort());

            send(client, "ping");
            assertEquals("ping", receive(server));
            send(server, "pong");
            assertEquals("pong", receive(client));
        } finally {
            client.close();
            server.close();
        }
        assertTrue(client.isClosed());
        assertFalse(client.isProtected());
    }

    @Test(timeout = 10000)
    public void activeConnectorFailsWhenNobodyListens() throws Exception {
        int port;
        // Binding and then releasing an ephemeral port gives a port where, most likely, nobody
        // listens.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ActiveSocketConnector active = new ActiveSocketConnector("127.0.0.1", port);
        // Makes a connect that is neither refused nor answered still end well inside the test
        // limit.
        active.setTimeout(2000);
        try {
            active.openConnection();
            fail("connected to a closed port");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void passiveConnectorStopsWaitingAfterItsTimeout() throws Exception {
        passive = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        // With no peer, accept must give up after 200 ms with a SocketTimeoutException.
        passive.setTimeout(200);
        try {
            passive.openConnection();
            fail("accepted without a peer");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void activeConnectorRejectsPortOutOfRange() throws Exception {
        // TCP ports end at 65535.
        new ActiveSocketConnector("127.0.0.1", 65536);
    }

    /**
     * The newline ends the message so receive's readLine returns it; the flush sends it at once.
     */
    static void send(Connection connection, String text) throws IOException {
        OutputStream out = connection.getOutputStream();
        out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Each call wraps the stream in a new reader, so only one line may be in flight per receive.
     */
    static String receive(Connection connection) throws IOException {
        return new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }
}
