/*
 * Accepts TCP connections on a configured address and hands each one to the service's listener as
 * a SocketRawConnection. actualStart creates and binds the ServerSocket, records the bound
 * address, and then submits this object to the executor. On the executor thread, run accepts
 * connections while the service reports itself started. Each accepted socket gets the configured
 * timeout and buffer sizes before it is wrapped and passed to context.onConnection. Stopping
 * closes the server socket, which makes a blocked accept throw, and run reports that through
 * context.onError.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

public class SocketSyncRawAcceptor
        extends AbstractService<AsyncConnector.Listener<SyncRawConnection>>
        implements AsyncConnector<SyncRawConnection>, Runnable {

    private final TransportAddress address;
    private final int backlog;
    /**
     * These three settings are optional: null leaves the platform default in place, as the null
     * checks in createAcceptor and initSocket show. timeout goes to setSoTimeout and is in
     * milliseconds.
     */
    private final Integer timeout;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final ExecutorService executorService;
    private ServerSocket acceptor;
    /**
     * Null until actualStart runs. If address gives port 0, this holds the port the system
     * actually picked, because getLocalPort reports the bound port.
     */
    private TransportAddress boundAddress;
    private static final String[] strings =
          {decrypt(xorChars("")), decrypt(xorChars("")),
                  decrypt(xorChars("")), decrypt(xorChars("")),
                  decrypt(xorChars("")), decrypt(xorChars("")),
                  decrypt(xorChars("")), decrypt(xorChars(""))};

    public SocketSyncRawAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService executorService) {
        Assert.notNull(address);
        this.address = address;
        this.backlog = backlog;
        this.timeout = timeout;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        Assert.notNull(executorService);
        this.executorService = executorService;
    }

    public TransportAddress getBoundAddress() {
        return boundAddress;
    }

    @Override
    public String toString() {
        return strings[3] + address + strings[5] + backlog + strings[0] + timeout + strings[1] + receiveBufferSize + strings[7] + sendBufferSize + strings[4] + executorService + strings[2] + acceptor + strings[6] + boundAddress + '}';
    }

    /**
     * Runs on an executor thread. An exception from accept or from initSocket is reported and ends
     * the loop. Errors from wrapping a socket or from the listener are caught per connection in
     * postConnection, so they do not stop accepting.
     */
    public void run() {
        boolean guard = SocketSslConnectionProtector.loopGuard;
        try {
            do {
                if (!isStarted()) {
                    break;
                }
                Socket connection = acceptor.accept();
                initSocket(connection);
                postConnection(connection);
            } while (!guard);
        } catch (Exception e) {
            context.onError(this, e);
        }
    }

    /**
     * The order matters: acceptor and boundAddress must exist before this is submitted, because
     * run calls accept on acceptor. A bind failure throws here, before anything is submitted.
     */
    @Override
    protected void actualStart() throws Exception {
        acceptor = createAcceptor();
        boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
        executorService.submit(this);
    }

    @Override
    protected void actualStop() {
        IOTools.close(acceptor);
    }

    /**
     * The three-argument constructor binds at once to the port and interface of address, with the
     * given backlog. A receive buffer size set on a ServerSocket becomes the starting value for
     * the sockets it accepts.
     */
    protected ServerSocket createAcceptor() throws Exception {
        ServerSocket acceptor = new ServerSocket(address.getPort(), backlog, address.asInetAddress());
        acceptor.setReuseAddress(true);
        if (receiveBufferSize != null) {
            acceptor.setReceiveBufferSize(receiveBufferSize);
        }
        return acceptor;
    }

    /**
     * These settings are applied before the socket is wrapped, so the connection has them from its
     * first read. For example, a timeout of 5000 makes a read with no incoming data wait at most
     * five seconds before it throws SocketTimeoutException.
     */
    protected void initSocket(Socket connection) throws SocketException {
        connection.setReuseAddress(true);
        if (timeout != null) {
            connection.setSoTimeout(timeout);
        }
        if (receiveBufferSize != null) {
            connection.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            connection.setSendBufferSize(sendBufferSize);
        }
    }

    /**
     * Exceptions from creating the SocketRawConnection or from the listener are reported and then
     * swallowed, so run keeps accepting.
     */
    protected void postConnection(Socket connection) {
        try {
            context.onConnection(this, new SocketRawConnection(connection));
        } catch (Exception e) {
            context.onError(this, e);
        }
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
