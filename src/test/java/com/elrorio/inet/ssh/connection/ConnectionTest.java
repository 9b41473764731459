package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A connection whose peer goes away: the connection closes, tells its listener and refuses new channels.
 */
public class ConnectionTest {

    /** A transport whose key exchange is never run here. */
    private static Transport transport(Socket socket) throws Exception {
        // Key exchange throws if reached and the algorithm setters do nothing, so only the
        // connection's reading and closing are exercised.
        return new Transport(socket, new TransportConfiguration()) {
            protected AlgorithmSuite getSuite(SshMsgKexInit clientInit, SshMsgKexInit kexInit) {
                throw new UnsupportedOperationException();
            }

            protected KeyCreator runKeyExchange() {
                throw new UnsupportedOperationException();
            }

            protected void setReaderAlgorithms(KeyCreator keyCreator) {
            }

            protected void setWriterAlgorithms(KeyCreator keyCreator) {
            }

            public ProtocolVersion getClientVersion() {
                // The stored versions are returned as they are, with no client or server role to
                // map.
                return localVersion;
            }

            public ProtocolVersion getServerVersion() {
                return remoteVersion;
            }
        };
    }

    @Test(timeout = 10000)
    public void lostPeerClosesTheConnectionAndRefusesChannels() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket socket = new Socket(loopback, server.getLocalPort());
             Socket peer = server.accept()) {
            Transport transport = transport(socket);
            final CountDownLatch closed = new CountDownLatch(1);
            Connection connection = new Connection(transport, new ConnectionConfiguration()) {
                {
                    setConnectionClosedListener(c -> closed.countDown());
                    start();
                }
            };
            // Closing the peer end makes the connection's reader see end of stream, which must
            // close the connection.
            peer.close();

            // The close happens on another thread, so the test waits on the latch instead of
            // checking at once.
            assertTrue("listener not told", closed.await(5, TimeUnit.SECONDS));
            assertTrue(connection.isClosed());
            // Closing the connection closes its transport as well.
            assertTrue(transport.isClosed());
            try {
                // The channel id and window sizes do not matter; the request must fail on the
                // closed connection.
                connection.requestChannel(new SshMsgChannelOpen("session", connection.getNextChannelId(), 32768, 32768,
                        new byte[0]));
                fail("channel opened on a closed connection");
            } catch (ConnectionException expected) {
            }
        }
    }
}
