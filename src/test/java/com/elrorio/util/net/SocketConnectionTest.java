package com.elrorio.util.net;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.net.socket.SocketAsyncMessageConnection;
import com.elrorio.util.net.socket.SocketRawConnection;
import com.elrorio.util.net.socket.SocketSyncMessageConnection;
import com.elrorio.util.net.socket.SocketSyncMessageConnector;
import com.elrorio.util.net.ssl.NullTrustManager;
import com.elrorio.util.net.ssl.SslSyncRawConnection;
import org.junit.After;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SocketConnectionTest {

    // a message is a UTF string
    private static final DataCodec<String> CODEC = new DataCodec<String>() {
        // writeUTF prefixes a two-byte length, so readUTF reads exactly one message;
        // DataInputStream reads only the bytes it needs, so wrapping the stream on each call loses
        // nothing.
        public String read(InputStream in) throws IOException {
            return new DataInputStream(in).readUTF();
        }

        public void write(String data, OutputStream out) throws IOException {
            new DataOutputStream(out).writeUTF(data);
        }
    };

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ServerSocket server;

    public SocketConnectionTest() throws IOException {
        // Port 0 takes a free port, bound to loopback only; the accept timeout makes a broken test
        // fail after ten seconds instead of hanging.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
    }

    @After
    public void close() throws IOException {
        server.close();
        // shutdownNow interrupts server-side tasks still blocked in a read or accept.
        executor.shutdownNow();
    }

    private ConnectionDescriptor descriptor() {
        return new ConnectionDescriptor(new TransportAddress("127.0.0.1", server.getLocalPort()), 10000);
    }

    @Test
    public void messagesAreExchangedOverLoopback() throws Exception {
        // The server side runs on the executor because accept and read block; the future returns
        // what it read.
        Future<String> served = executor.submit(() -> {
            SocketSyncMessageConnection<String> connection = new SocketSyncMessageConnection<String>(server.accept(), CODEC);
            String request = connection.read();
            connection.write(request.toUpperCase());
            return request;
        });
        SyncMessageConnection<String> client = new SocketSyncMessageConnector<String>(descriptor(), null, null, CODEC).connect();
        client.write("ping");
        assertEquals("PING", client.read());
        assertEquals("ping", served.get(10, TimeUnit.SECONDS));
        // The remote address reports the server's port.
        assertEquals(server.getLocalPort(), client.getRemoteAddress().getPort());
        client.close();
        assertTrue(client.isClosed());
    }

    @Test(expected = ConnectionException.class)
    public void connectingToAClosedPortFails() throws Exception {
        ConnectionDescriptor descriptor = descriptor();
        // The port is captured before closing, so the connect targets a port with no listener.
        server.close();
        new SocketSyncMessageConnector<String>(descriptor, null, null, CODEC).connect();
    }

    @Test
    public void peerClosingIsReportedAsConnectionClosed() throws Exception {
        // accept is submitted before the client connects; the backlog holds the connection either
        // way.
        Future<Socket> accepted = executor.submit(server::accept);
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        SocketAsyncMessageConnection<String> connection = new SocketAsyncMessageConnection<String>(socket, CODEC, executor);
        // Messages and errors go into one queue, so the test also checks that the message arrives
        // before the close.
        connection.start(new AsyncMessageConnection.NullListener<String>() {
            public void onMessage(AsyncMessageConnection<String> source, String message) {
                events.offer(message);
            }

            public void onError(AsyncMessageConnection<String> source, Throwable error) {
                events.offer(error);
            }
        });
        Socket peer = accepted.get(10, TimeUnit.SECONDS);
        CODEC.write("hello", peer.getOutputStream());
        assertEquals("hello", events.poll(10, TimeUnit.SECONDS));
        // Closing the peer ends the reader's stream; it must be reported through onError as
        // ConnectionClosedException, not as a message.
        peer.close();
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof ConnectionClosedException);
        connection.close();
    }

    @Test
    public void sslLayerHandshakesAndCarriesData() throws Exception {
        TestKeys keys = new TestKeys();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password is passed for store and key, matching how keyStore stores the entry.
        keyManagers.init(keys.keyStore("pw".toCharArray()), "pw".toCharArray());
        final SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, new SecureRandom());
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{new NullTrustManager()}, new SecureRandom());

        Future<String> served = executor.submit(() -> {
            Socket socket = server.accept();
            // A read timeout makes a stalled handshake fail the test instead of hanging.
            socket.setSoTimeout(10000);
            SSLEngine engine = serverContext.createSSLEngine();
            engine.setUseClientMode(false);
            SslSyncRawConnection connection = new SslSyncRawConnection(new SocketRawConnection(socket), engine);
            byte[] buffer = new byte[5];
            int read = 0;
            // read may return fewer bytes than asked, so it loops until all five have arrived.
            while (read < buffer.length) {
                read += connection.read(buffer, read, buffer.length - read);
            }
            connection.write("world".getBytes("UTF-8"), 0, 5);
            connection.flush();
            return new String(buffer, "UTF-8");
        });
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        socket.setSoTimeout(10000);
        // The two engines must be in opposite modes; the client side starts the handshake.
        SSLEngine engine = clientContext.createSSLEngine("127.0.0.1", server.getLocalPort());
        engine.setUseClientMode(true);
        SslSyncRawConnection client = new SslSyncRawConnection(new SocketRawConnection(socket), engine);
        // The server reads before it writes, so the client must write first; reading first would
        // leave both sides waiting until the timeout.
        client.write("hello".getBytes("UTF-8"), 0, 5);
        client.flush();
        byte[] buffer = new byte[5];
        int read = 0;
        while (read < buffer.length) {
            read += client.read(buffer, read, buffer.length - read);
        }
        assertEquals("world", new String(buffer, "UTF-8"));
        assertEquals("hello", served.get(10, TimeUnit.SECONDS));
        client.close();
    }
}
