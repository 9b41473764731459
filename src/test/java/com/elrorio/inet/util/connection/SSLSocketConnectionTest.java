package com.elrorio.inet.util.connection;

import com.elrorio.util.keystore.TestKeys;
import com.elrorio.util.net.ssl.NullTrustManager;
import org.junit.After;
import org.junit.Test;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static com.elrorio.inet.util.connection.SocketConnectorTest.receive;
import static com.elrorio.inet.util.connection.SocketConnectorTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The TLS layer that AUTH TLS puts over a plain connection, on 127.0.0.1.
 */
public class SSLSocketConnectionTest {

    /**
     * One worker thread plays the server while the test thread plays the client.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PassiveSocketConnector passive;

    @After
    public void tearDown() {
        if (passive != null) {
            passive.close();
        }
        executor.shutdownNow();
    }

    @Test(timeout = 20000)
    public void tlsLayerCarriesMessagesBothWaysAndOwnsThePlainConnectionOnlyWhenTold() throws Exception {
        TestKeys keys = new TestKeys();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys.keyStore("pw".toCharArray()), "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, new SecureRandom());
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{new NullTrustManager()}, new SecureRandom());

        // Port 0 lets the system choose a free port; getPort gives the port actually bound.
        passive = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        Future<String> served = executor.submit(() -> {
            SocketConnection plain = (SocketConnection) passive.openConnection();
            SSLSocketConnection secure = new SSLSocketConnection(plain, serverContext.getSocketFactory());
            // The server layer owns the accepted connection. The client layer below is never made
            // owner, and the final check relies on that.
            secure.setOwner(true);
            // JSSE needs the client or server role set before the handshake. Each side takes the
            // opposite role.
            secure.getSocket().setUseClientMode(false);
            secure.getSocket().startHandshake();
            String line = receive(secure);
            send(secure, "ok " + line);
            secure.close();
            return line;
        });

        SocketConnection plain = (SocketConnection) new ActiveSocketConnector("127.0.0.1", passive.getPort()).openConnection();
        // Bounds each read so a stalled handshake or reply fails within the test timeout instead
        // of hanging.
        plain.setTimeout(10000);
        SSLSocketConnection secure = new SSLSocketConnection(plain, clientContext.getSocketFactory());
        secure.getSocket().setUseClientMode(true);
        secure.getSocket().startHandshake();
        // Only the TLS layer reports protection; the plain connection under it keeps reporting
        // false.
        assertTrue(secure.isProtected());
        assertFalse(plain.isProtected());

        send(secure, "secret");
        assertEquals("ok secret", receive(secure));
        // The future returns the line the server read, and the wait on it is bounded.
        assertEquals("secret", served.get(10, TimeUnit.SECONDS));

        // not the owner: closing the layer leaves the plain connection to its holder
        secure.setShutdownSSL(false);
        secure.close();
        assertFalse(plain.isClosed());
        plain.close();
    }
}
