package com.elrorio.inet;

import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The accelerated transport's connector and connection factory on 127.0.0.1 (over the UDT stand-in).
 */
public class UdtConnectionTest {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private UdtAsyncConnector server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        executor.shutdownNow();
    }

    @Test(timeout = 10000)
    public void connectorAndFactoryCarryMessagesBothWays() throws Exception {
        final BlockingQueue<SyncRawConnection> accepted = new LinkedBlockingQueue<>();
        server = new UdtAsyncConnector(new TransportAddress("127.0.0.1", 0), 1L, executor);
        server.start(new AsyncConnector.Listener<SyncRawConnection>() {
            public void onConnection(AsyncConnector<SyncRawConnection> connector, SyncRawConnection connection) {
                accepted.add(connection);
            }

            public void onError(AsyncConnector<SyncRawConnection> connector, Throwable error) {
            }
        });
        TransportAddress bound = server.getBoundAddress();
        SyncRawConnection client = new UdtConnectionFactory()
                .connect(new ConnectionDescriptor(new TransportAddress("127.0.0.1", 0), bound, 5000L));
        SyncRawConnection peer = accepted.poll(5, TimeUnit.SECONDS);
        assertNotNull(peer);
        try {
            send(client, "hello");
            assertEquals("hello", receive(peer, 5));
            send(peer, "world");
            assertEquals("world", receive(client, 5));
            assertEquals(bound.getPort(), client.getRemoteAddress().getPort());
        } finally {
            client.close();
            peer.close();
        }
    }

    private static void send(SyncRawConnection connection, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        connection.write(bytes, 0, bytes.length);
        connection.flush();
    }

    private static String receive(SyncRawConnection connection, int length) throws IOException {
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            int n = connection.read(bytes, read, length - read);
            if (n < 0) {
                throw new IOException("stream ended after " + read + " bytes");
            }
            read += n;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
