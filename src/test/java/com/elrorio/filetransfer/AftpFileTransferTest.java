package com.elrorio.filetransfer;

import com.elrorio.inet.Message2;
import com.elrorio.inet.ConnectionGuard;
import com.elrorio.inet.VfsProtocol;
import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ServerService;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;
import com.elrorio.util.net.socket.SocketSyncRawAcceptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * An AFTP session with the project's own server protocol (VfsProtocol) on 127.0.0.1 over TCP. The session's
 * handshake passes and it stops at its login: every string of the protocol is written in a charset whose name is one of the empty hidden
 * strings (the string codecs of com.elrorio.inet), so the login request cannot be encoded, and the server's
 * logins and file store are never reached.
 */
public class AftpFileTransferTest {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<Connection>();
    private final CountDownLatch contextClosed = new CountDownLatch(1);
    private final CountDownLatch protectRequested = new CountDownLatch(1);
    private ServerService<Message2> server;

    @Before
    public void startServer() throws Exception {
        server = new ServerService<Message2>(new SocketSyncRawAcceptor(new TransportAddress("127.0.0.1", 0), 5, 10000,
                null, null, executor), "aftp-test");
        server.start(new VfsProtocol(1, new ConnectionGuard<AsyncMessageConnectionImpl<Message2>>() {
                    public void protect(AsyncMessageConnectionImpl<Message2> connection) {
                        protectRequested.countDown();
                    }

                    public void unprotect(AsyncMessageConnectionImpl<Message2> connection) {
                    }
                },
                new ConnectionListener() {
                    public void onConnect(Connection connection) {
                        accepted.add(connection);
                    }

                    public void onDisconnect(Connection connection) {
                    }
                }, unreached(CredentialsUpdater.class), unreached(VirtualFileStore.class), executor, 1024));
    }

    @After
    public void stopServer() {
        server.dispose();
        executor.shutdownNow();
    }

    @Test(timeout = 20000)
    public void connectsToTheServerAndStopsAtTheLogin() throws Exception {
        AftpFileTransfer transfer = new AftpFileTransfer("127.0.0.1", server.getBoundAddress().getPort(), "joe", "secret",
                AftpFileTransfer.TransportType.TCP, AftpFileTransfer.SecurityMode.NONE);
        transfer.setTimeout(10000);
        try {
            transfer.connect();
            fail("the login cannot be encoded");
        } catch (FileTransferException expected) {
            assertTrue(expected.getException() instanceof WriteException);
        }
        assertNotNull("the server took the session's connection", accepted.poll(5, TimeUnit.SECONDS));
        assertTrue("the handshake opened a session context", contextClosed.await(5, TimeUnit.SECONDS));
        assertFalse(transfer.isConnected());
    }

    @Test(timeout = 20000)
    public void anSslSessionAsksTheServerToProtectItsConnectionBeforeTheLogin() throws Exception {
        AftpFileTransfer transfer = new AftpFileTransfer("127.0.0.1", server.getBoundAddress().getPort(), "joe", "secret",
                AftpFileTransfer.TransportType.TCP, AftpFileTransfer.SecurityMode.SSL);
        transfer.setTimeout(1000);
        try {
            transfer.connect();
            fail("this server's guard takes no SSL handshake");
        } catch (FileTransferException expected) {
        }
        assertTrue(protectRequested.await(5, TimeUnit.SECONDS));
        assertFalse(transfer.isConnected());
    }

    @Test(timeout = 20000)
    public void aSessionThatCannotConnectRefusesItsRequests() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        AftpFileTransfer transfer = new AftpFileTransfer("127.0.0.1", port, "joe", "secret",
                AftpFileTransfer.TransportType.TCP, AftpFileTransfer.SecurityMode.NONE);
        try {
            transfer.connect();
            fail("nothing listens on " + port);
        } catch (FileTransferException expected) {
            assertNotNull(expected.getException());
        }
        assertFalse(transfer.isConnected());
        try {
            transfer.getDirListing();
            fail("a session that failed to connect lists nothing");
        } catch (FileTransferException expected) {
        }
    }

    // a part of the server the session never gets to, but for closing the context its handshake opened
    private <T> T unreached(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("close")) {
                contextClosed.countDown();
                return null;
            }
            throw new AssertionError(method.getName() + " is past the login");
        }));
    }
}
