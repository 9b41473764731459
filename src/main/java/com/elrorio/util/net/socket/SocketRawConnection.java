/*
 * Gives blocking, byte-level access to one connected socket. Reads and writes go straight to the
 * socket's streams, and failures are turned into ConnectionException types. The class also keeps a
 * per-connection attribute map and a fixed address pair and creation time. setSocket replaces the
 * socket and reopens both streams, so a protector can wrap the socket in SSL after construction,
 * while the recorded addresses keep the first socket's values. Nothing here flushes on its own, so
 * callers using write must call flush.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.ReadTimeoutException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class SocketRawConnection implements SyncRawConnection, SocketConnection {

    private Socket socket;
    private OutputStream out;
    private InputStream in;

    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    private final long creationTime;
    private final Map<Object, Object> attributes;

    // XOR-encoded text used by toString
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public SocketRawConnection(Socket socket) throws IOException {
        // Called before the address fields are set, so a null socket is rejected first.
        setSocket(socket);

        this.localAddress = new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
        // Requires a connected socket, since its remote address is cast to InetSocketAddress.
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
    }

    @Override
    public int read() throws ConnectionException {
        try {
            // Returns the byte as 0 to 255, or -1 at end of stream.
            return in.read();
        } catch (InterruptedIOException e) {
            // SocketTimeoutException, raised once the socket's read timeout passes, is an
            // InterruptedIOException. It is caught first so callers can tell a timeout from other
            // failures.
            throw new ReadTimeoutException(e);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public int read(byte[] buff, int off, int len)
            throws ConnectionException {
        try {
            // May return fewer bytes than len, and -1 at end of stream, so callers must loop to
            // fill the buffer.
            return in.read(buff, off, len);
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public void write(byte b) throws ConnectionException {
        try {
            // OutputStream writes only the low 8 bits, so a byte of -1 goes out as 0xFF.
            out.write(b);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void write(byte[] buff, int off, int len)
            throws ConnectionException {
        try {
            // Not flushed; data may wait in a buffering stream until flush is called.
            out.write(buff, off, len);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void flush() throws ConnectionException {
        try {
            out.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public void setSocket(Socket socket)
            throws IOException {
        Assert.notNull(socket);
        this.socket = socket;
        // The previous streams are dropped without being closed.
        initStreams();
    }

    @Override
    public String toString() {
        return STRINGS[4] + socket +
                STRINGS[3] + out +
                STRINGS[0] + in +
                STRINGS[5] + localAddress +
                STRINGS[6] + remoteAddress +
                STRINGS[2] + creationTime +
                STRINGS[1] + attributes +
                '}';
    }

    // private
    // ---------------------------------------------------------------------

    private void initStreams()
            throws IOException {
        out = socket.getOutputStream();
        in = socket.getInputStream();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index mod 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
