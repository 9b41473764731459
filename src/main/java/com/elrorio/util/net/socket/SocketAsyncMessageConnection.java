/*
 * Wraps one connected socket as a message connection. Outgoing messages are encoded by the
 * DataCodec straight onto the socket stream, and incoming ones are decoded on an executor thread
 * and pushed to a Listener. start stores the listener and submits run, which keeps calling
 * readNextMessage until stop sets the flag or an error ends it. A read timeout becomes onIdle, end
 * of stream becomes ConnectionClosedException, and errors reach onError only while the socket is
 * still open. setSocket can swap the socket and its streams, which is how SSL protection is
 * layered on.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SocketAsyncMessageConnection<M>
        implements AsyncMessageConnection<M>, SocketConnection, Runnable {

    private Socket socket;
    private OutputStream out;
    private InputStream in;

    private final DataCodec<M> messageCodec;
    private final ExecutorService engine;

    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    private final long creationTime;
    private final Map<Object, Object> attributes;

    /**
     * Volatile because stop is called from other threads while run polls the flag on the executor
     * thread.
     */
    private volatile boolean stopped;
    private Listener<M> listener;

    // XOR-encoded text used by toString
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public SocketAsyncMessageConnection(Socket socket, DataCodec<M> messageCodec, ExecutorService engine)
            throws IOException {
        // Must run first: it opens the streams and rejects a null socket before the addresses
        // below are read from it.
        setSocket(socket);

        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;

        Assert.notNull(engine);
        this.engine = engine;

        this.localAddress = new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
        // The cast assumes the socket is already connected to an InetSocketAddress.
        this.remoteAddress = new TransportAddress((InetSocketAddress) socket.getRemoteSocketAddress());
        this.creationTime = System.currentTimeMillis();
        this.attributes = CollectionTools.newMap();
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    @Override
    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    @Override
    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    @Override
    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() {
        IOTools.close(socket);

        // The listener is notified after the socket is closed, and only if start has set one;
        // every call to close notifies again.
        if (listener != null) {
            listener.onConnectionClosed(this);
        }
    }

    @Override
    public void start(Listener<M> listener) throws ConnectionException {
        Assert.notNull(listener);
        this.listener = listener;
        // Reset so that a connection stopped earlier can be started again with a new read task.
        this.stopped = false;

        // The listener is assigned before submit, so the executor thread sees it when run begins.
        engine.submit(this);
    }

    @Override
    public void stop() {
        // Only sets the flag. A read that is already blocked continues until a message, a timeout
        // or an error arrives, and the loop exits after that.
        stopped = true;
    }

    @Override
    public void write(M message)
            throws ConnectionException {
        try {
            messageCodec.write(message, out);
            // Flushed after each message so it is sent at once; any codec or stream failure is
            // rethrown as WriteException.
            out.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket)
            throws IOException {
        Assert.notNull(socket);
        this.socket = socket;

        // Both streams are replaced together. The local and remote addresses keep the values taken
        // from the socket given to the constructor.
        out = this.socket.getOutputStream();
        in = this.socket.getInputStream();
    }

    @Override
    public void run() {
        try {
            for (;;) {
                if (stopped) return;
                readNextMessage();
            }
        } catch (Throwable e) {
            // Catches Throwable, so any failure, including ConnectionClosedException at end of
            // stream, ends reading for good. The socket itself is not closed here.
            processError(e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[1] + socket +
                STRINGS[4] + out +
                STRINGS[0] + in +
                STRINGS[6] + messageCodec +
                STRINGS[2] + engine +
                STRINGS[8] + localAddress +
                STRINGS[7] + remoteAddress +
                STRINGS[3] + creationTime +
                STRINGS[5] + attributes +
                '}';
    }

    protected void readNextMessage() throws IOException {
        try {
            M message = messageCodec.read(in);
            listener.onMessage(this, message);
        } catch (InterruptedIOException e) {
            // A socket read timeout surfaces as SocketTimeoutException, a subclass of
            // InterruptedIOException, so idle periods are reported and the loop keeps reading.
            listener.onIdle(this);
        } catch (EOFException e) {
            // An EOFException from the codec ends the read loop through processError.
            throw new ConnectionClosedException(e);
        }
    }

    protected void processError(Throwable e) {
        // A closed socket means close was called, so the exception from the interrupted read is
        // expected and is not reported.
        if (!isClosed())
            listener.onError(this, e);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * Same scheme as the acceptor: each char is XORed with one of five keys chosen by index mod 5,
     * in place, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
