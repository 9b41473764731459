package com.elrorio.inet.smtpclient;

import com.elrorio.inet.client.ClientException;
import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The client talks to a scripted SMTP peer on 127.0.0.1. The licensed socket is not opened: the test
 * opens a plain one and the exchange begins behind the licence check.
 */
public class BaseSmtpClientTest {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ServerSocket server;

    @After
    public void tearDown() throws IOException {
        // shutdownNow interrupts a peer still waiting; closing the server socket then frees an
        // accept that an interrupt cannot.
        executor.shutdownNow();
        if (server != null) {
            server.close();
        }
    }

    @Test(timeout = 10000)
    public void greetsLogsInAndQuits() throws Exception {
        // Each reply answers one client line, so the order here is the dialogue: EHLO, AUTH LOGIN,
        // user name, password, QUIT.
        Future<List<String>> peer = startPeer("220 ready", "250-hello\r\n250 AUTH LOGIN", "334 VXNlcm5hbWU6",
                "334 UGFzc3dvcmQ6", "235 accepted", "221 bye");
        BaseSmtpClient client = newClient();
        client.connect();
        client.login("user", "secret");
        client.disconnect();

        // The user name and password each go out base64 encoded, on their own line.
        assertEquals(Arrays.asList("EHLO tester", "AUTH LOGIN", base64("user"), base64("secret"), "QUIT"),
                peer.get(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 10000)
    public void fallsBackToHeloWhenEhloIsRefused() throws Exception {
        // The 502 to EHLO must make the client retry with HELO before it goes on.
        Future<List<String>> peer = startPeer("220 ready", "502 not implemented", "250 hello", "221 bye");
        BaseSmtpClient client = newClient();
        client.connect();
        client.disconnect();

        assertEquals(Arrays.asList("EHLO tester", "HELO tester", "QUIT"), peer.get(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 10000)
    public void refusedLoginFailsWithTheServersReply() throws Exception {
        // After the 535 the peer has no replies left and closes.
        startPeer("220 ready", "250 hello", "334 VXNlcm5hbWU6", "334 UGFzc3dvcmQ6", "535 bad credentials");
        BaseSmtpClient client = newClient();
        client.connect();
        try {
            client.login("user", "wrong");
            fail("login accepted");
        } catch (ClientException e) {
            // The exception message is the server's reply line as received.
            assertEquals("535 bad credentials", e.getMessage());
        }
    }

    @Test(timeout = 10000)
    public void serverClosingTheConnectionFailsTheCommand() throws Exception {
        // One reply only: the peer closes after answering EHLO, so the AUTH command reads end of
        // stream.
        startPeer("220 ready", "250 hello");
        BaseSmtpClient client = newClient();
        client.connect();
        try {
            client.login("user", "secret");
            fail("no reply expected");
        } catch (ClientException e) {
            assertTrue(e.getMessage().startsWith("Connection closed"));
        }
    }

    private BaseSmtpClient newClient() {
        BaseSmtpClient client = new BaseSmtpClient("127.0.0.1") {
            // Replaces the licensed socket with a plain one and sets the fields the exchange then
            // uses: reader, output and the name sent with EHLO.
            @Override
            protected void openConnection() throws ClientException {
                try {
                    Socket socket = new Socket(InetAddress.getByName(host), port);
                    // A missing reply fails the command after 5 seconds instead of blocking until
                    // the test limit.
                    socket.setSoTimeout(5000);
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    output = new BufferedOutputStream(socket.getOutputStream());
                    // A fixed name keeps the expected EHLO and HELO lines independent of the
                    // machine's host name.
                    localHostName = "tester";
                } catch (IOException e) {
                    throw new ClientException(e.getMessage(), e);
                }
            }
        };
        // Set before connect, which opens the socket on this port.
        client.setPort(server.getLocalPort());
        return client;
    }

    /**
     * Accept one client, send the greeting, then answer each line with the next reply; return the lines read.
     */
    private Future<List<String>> startPeer(String greeting, String... replies) throws IOException {
        // Opened before the client connects, so its connection waits in the backlog of one until
        // accept.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        return executor.submit(() -> {
            List<String> received = new ArrayList<>();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = socket.getOutputStream();
                // The greeting goes out first, without waiting for a line, as an SMTP server sends
                // it.
                out.write((greeting + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                for (String reply : replies) {
                    String line = in.readLine();
                    // A null line means the client closed early; the lines read so far are still
                    // returned.
                    if (line == null) {
                        break;
                    }
                    received.add(line);
                    out.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            }
            return received;
        });
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
