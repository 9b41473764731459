/*
 * Adapts an SSH channel to the synchronous raw connection interface used by SCP. Reads, writes and
 * flushes go straight to the channel's streams, and closing closes the channel. The streams are
 * fetched once in the constructor and kept. Every IOException from them is rethrown as
 * ConnectionException with the original as cause. Local and remote addresses are looked up on each
 * call by walking the channel's connection, transport and socket. A per-instance map stores caller
 * attributes under any key.
 */
package com.elrorio.inet.scp.ssh;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Packet connection implementation for SCP protocol based on SSH established channel.
 */
public class ChannelConnection implements SyncRawConnection {

    private final Channel channel;
    private final InputStream in;
    private final OutputStream out;
    /**
     * Taken when this wrapper is built, not when the channel itself was opened.
     */
    private final long creationTime;
    private final Map<Object, Object> attributes;

    public ChannelConnection(Channel channel) {
        Assert.notNull(channel);
        this.channel = channel;
        in = this.channel.getInputStream();
        out = this.channel.getOutputStream();
        creationTime = System.currentTimeMillis();
        attributes = CollectionTools.newMap();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public TransportAddress getLocalAddress() {
        // Walks channel, connection, transport and socket on every call, so the result reflects
        // the socket as it stands at call time.
        return new TransportAddress(channel.getConnection().getTransport().getSocket().getLocalAddress(), channel.getConnection().getTransport().getSocket().getLocalPort());
    }

    public TransportAddress getRemoteAddress() {
        return new TransportAddress(channel.getConnection().getTransport().getSocket().getInetAddress(), channel.getConnection().getTransport().getSocket().getPort());
    }

    /**
     * The cast is unchecked, so a wrong expected type surfaces as ClassCastException where the
     * caller assigns the result.
     */
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T attr) {
        attributes.put(key, attr);
    }

    /**
     * Returns the removed value under the same unchecked cast.
     */
    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    /**
     * Raw iterator over keys only; values must be fetched separately with getAttribute.
     */
    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return channel.isClosed();
    }

    public void close() {
        // Delegates to the channel; the kept streams are not closed separately here.
        channel.close();
    }

    public int read() throws ConnectionException {
        try {
            // Yields a byte as 0 to 255, or -1 at end of stream, following InputStream.read.
            return in.read();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public int read(byte[] buf, int offset, int length) throws ConnectionException {
        try {
            // May return fewer than length bytes, so callers that need a full buffer must loop.
            return in.read(buf, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte b) throws ConnectionException {
        try {
            // OutputStream.write(int) keeps only the low 8 bits, so a negative byte is written
            // unchanged.
            out.write(b);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte[] buf, int offset, int length) throws ConnectionException {
        try {
            out.write(buf, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            // Pushes out anything the channel's output stream holds back.
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public String toString() {
        // Table entries are used out of index order, each placed before a specific field, so
        // reordering the table changes which label precedes which value.
        return new StringBuilder(strings[3]).append(channel).append(strings[2]).append(in).append(strings[1]).append(out).append(strings[4]).append(creationTime).append(strings[0]).append(attributes).append('}').toString();
    }

    /**
     * Five labels decoded once at class load for toString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(final String content) {
        final int length = content.length();
        final char[] chars = content.toCharArray();
        if (1 == length) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys picked by index mod 5, then interned.
     */
    private static String decode(final char[] keys) {
        final int length = keys.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 54;
                    break;
            }
            keys[index] ^= key;
        }
        return new String(keys).intern();
    }
}
