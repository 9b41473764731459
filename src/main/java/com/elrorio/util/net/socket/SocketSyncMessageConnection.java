/*
 * Wraps a connected socket as a blocking message channel: read decodes one message from the
 * socket's input stream with the DataCodec, and write encodes one message and flushes the output
 * stream. The constructor caches the socket's streams through setSocket. It also records the local
 * and remote addresses and the creation time once, and creates an attribute map where callers keep
 * per-connection state. Codec or I/O failures come back as ConnectionException from read and as
 * WriteException from write, each carrying the underlying exception as cause.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

/**
 * Synchronous connection for socket-based connection and object encoding.
 *
 * @param <M> Message type.
 */
public class SocketSyncMessageConnection<M> implements SyncMessageConnection<M>, SocketConnection {

    /**
     * setSocket can replace this socket together with its streams, and isClosed and close act on
     * whichever socket is current. The addresses and creation time are final and keep their
     * constructor values after a later setSocket.
     */
    private Socket socket;
    private OutputStream out;
    private InputStream in;
    private final DataCodec<M> messageCodec;
    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    private final long creationTime;
    /**
     * get, set and remove cast values to the caller's type without a check. A value of the wrong
     * type therefore fails with ClassCastException where the caller assigns the result, not here.
     */
    private final Map<Object, Object> attributes;
    /**
     * Text pieces that toString joins around the field values. toString uses the indexes out of
     * order.
     */
    private static final String[] strings =
          {decrypt(xorChars("")), decrypt(xorChars("")),
                  decrypt(xorChars("")), decrypt(xorChars("")),
                  decrypt(xorChars("")),
                  decrypt(xorChars("")),
                  decrypt(xorChars("")), decrypt(xorChars(""))
          };


    /**
     * setSocket runs first, so the null check on the socket and the stream lookup happen before
     * the codec check. The remote address is cast to InetSocketAddress, which assumes the socket
     * is already connected.
     */
    public SocketSyncMessageConnection(Socket socket, DataCodec<M> messageCodec) throws IOException {
        setSocket(socket);
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
        localAddress = new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
        remoteAddress = new TransportAddress((InetSocketAddress) socket.getRemoteSocketAddress());
        creationTime = System.currentTimeMillis();
        this.attributes = CollectionTools.newMap();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    /**
     * Returns a raw iterator over the attribute keys only, not over entries.
     */
    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    /**
     * Closing a Socket also closes the streams cached by setSocket, so read and write fail after
     * this.
     */
    public void close() {
        IOTools.close(socket);
    }

    /**
     * Blocks until the codec has decoded a whole message. Any exception, including unchecked ones,
     * is wrapped with this connection's toString as the message.
     */
    public M read() throws ConnectionException {
        try {
            return messageCodec.read(in);
        } catch (Exception e) {
            throw new ConnectionException(toString(), e);
        }
    }

    /**
     * Flushing after each message sends it at once instead of leaving it in a buffered stream.
     */
    public void write(M message) throws ConnectionException {
        try {
            messageCodec.write(message, out);
            out.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Rejects null, then caches both streams so read and write don't fetch them on every call. If
     * the socket is already closed, getOutputStream throws IOException and that exception
     * propagates.
     */
    public void setSocket(Socket socket) throws IOException {
        Assert.notNull(socket);
        this.socket = socket;
        out = this.socket.getOutputStream();
        in = this.socket.getInputStream();
    }

    @Override
    public String toString() {
        boolean guard = SocketSslConnectionProtector.loopGuard;
        String string = strings[5] + socket + strings[3] + out + strings[0] + in + strings[4] + messageCodec + strings[2] + localAddress + strings[6] + remoteAddress + strings[1] + creationTime + strings[7] + attributes + '}';
        if (AbstractEvent.flipped) {
            SocketSslConnectionProtector.loopGuard = !guard;
        }
        return string;
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
