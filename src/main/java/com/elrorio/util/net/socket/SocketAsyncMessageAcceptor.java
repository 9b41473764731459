/*
 * Listens on a configured address and turns each accepted TCP socket into a
 * SocketAsyncMessageConnection that it hands to the service listener. actualStart binds the
 * ServerSocket, records the address it actually bound to, and submits this object to the executor,
 * whose thread then runs the accept loop in run. Each accepted socket gets the configured timeout
 * and buffer sizes before it is wrapped. actualStop closes the server socket, which breaks the
 * blocked accept. The acceptor and boundAddress fields are written on the start path and read by
 * the loop thread.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

public class SocketAsyncMessageAcceptor<M>
        extends AbstractService<AsyncConnector.Listener<AsyncMessageConnection<M>>>
        implements AsyncConnector<AsyncMessageConnection<M>>, Runnable {

    private final TransportAddress address;
    private final int backlog;
    /**
     * Read timeout in milliseconds for accepted sockets; null leaves the platform default. Once it
     * is set, a read that waits longer throws an InterruptedIOException, which
     * SocketAsyncMessageConnection reports as idle.
     */
    private final Integer timeout;
    /**
     * Null for either buffer size keeps the default; receiveBufferSize is also applied to the
     * server socket itself.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final ExecutorService engine;
    private final DataCodec<M> messageCodec;

    private ServerSocket acceptor;
    /**
     * Null until actualStart runs.
     */
    private TransportAddress boundAddress;

    // XOR-encoded text used by toString
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public SocketAsyncMessageAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService engine, DataCodec<M> messageCodec) {
        Assert.notNull(address);
        this.address = address;
        this.backlog = backlog;
        this.timeout = timeout;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;

        Assert.notNull(engine);
        this.engine = engine;

        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    public TransportAddress getBoundAddress() {
        return boundAddress;
    }

    public void run() {
        try {
            for (;;) {
                // The started check only runs between accepts. A stop while accept is blocked
                // takes effect when closing the server socket makes accept throw.
                if (!isStarted()) return;

                Socket socket = acceptor.accept();
                initSocket(socket);
                postConnection(socket);
            }
        } catch (Exception e) {
            // Any exception ends the loop and is reported wrapped in ConnectorException. This
            // includes the one accept throws when actualStop closes the socket, so a failing
            // initSocket also stops all further accepting.
            context.onError(this, new ConnectorException(e));
        }
    }

    @Override
    protected void actualStart() throws Exception {
        acceptor = createAcceptor();
        // Uses the socket's own address and port, so when port 0 was requested, callers see the
        // port the system chose.
        boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
        // The acceptor must be assigned before submit, because run dereferences it on the executor
        // thread.
        engine.submit(this);
    }

    @Override
    protected void actualStop() {
        IOTools.close(acceptor);
    }

    protected ServerSocket createAcceptor()
            throws Exception {

        ServerSocket serverSocket = new ServerSocket(address.getPort(), backlog, address.asInetAddress());
        serverSocket.setReuseAddress(true);
        if (receiveBufferSize != null) serverSocket.setReceiveBufferSize(receiveBufferSize);
        return serverSocket;
    }

    protected void initSocket(Socket socket)
            throws SocketException {
        socket.setReuseAddress(true);
        if (timeout != null) socket.setSoTimeout(timeout);
        if (receiveBufferSize != null) socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
    }

    /**
     * Catches its own failures, so a connection that cannot be built (for example because its
     * streams cannot be opened) is reported without ending the accept loop.
     */
    protected void postConnection(Socket socket) {
        try {
            context.onConnection(this, new SocketAsyncMessageConnection<M>(socket, messageCodec, engine));
        } catch (Exception e) {
            context.onError(this, e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[6] + address +
                STRINGS[5] + backlog +
                STRINGS[2] + receiveBufferSize +
                STRINGS[4] + sendBufferSize +
                STRINGS[1] + engine +
                STRINGS[0] + messageCodec +
                STRINGS[7] + acceptor +
                STRINGS[3] + boundAddress +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five fixed keys picked by its index mod 5, cycling through
     * them. The array passed in is changed in place, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
