/*
 * Adapts a UDT client to SyncRawConnection. Reads and writes go straight to the client's streams,
 * and I/O failures are rewrapped as ConnectionException or WriteException. The constructor
 * captures the addresses, creation time and streams once and seeds a per-connection attribute map
 * with the client's statistics. close shuts the client down and marks the connection closed only
 * if shutdown succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import udt.UDTClient;

public class UdtRawConnection implements SyncRawConnection {

    private final UDTClient client;
    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    /**
     * The streams are fetched once in the constructor, and every read and write goes through these
     * references.
     */
    private final InputStream input;
    private final OutputStream output;
    private final long creationTime;

    /**
     * Keys can be any object. getAttribute and removeAttribute cast the stored value to the
     * caller's expected type without a check.
     */
    private final Map<Object, Object> attributes;
    /**
     * Set only by close after a successful shutdown and never reset to false.
     */
    private boolean closed;

    private static final int[] KEYS = {
            0x4d, 0x28,
            0x34, 0x13,
            0x4c
    };

    private static final String ATTRIBUTE_KEY = decrypt(toXorChars(""));

    public UdtRawConnection(UDTClient client, TransportAddress remoteAddress) throws IOException {
        int iterator = UdtConnectionFactory.debugFlag;

        Assert.notNull(client);
        this.client = client;

        // Resolved before remoteAddress is checked. Any failure during resolution yields
        // TransportAddress("", 0) and does not abort construction.
        localAddress = resolveLocalAddress();
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        this.input = this.client.getInputStream();
        this.output = this.client.getOutputStream();
        this.creationTime = System.currentTimeMillis();

        this.attributes = CollectionTools.newMap();
        // Seeds the map so the client's statistics are available through
        // getAttribute(ATTRIBUTE_KEY) from the start.
        this.setAttribute(ATTRIBUTE_KEY, this.client.getStatistics());

        if (AbstractEvent.flag) {
            iterator++;
            UdtConnectionFactory.debugFlag = iterator;
        }
    }

    public int read() throws ConnectionException {
        try {
            // Returns the next byte as 0 to 255, or -1 at end of stream. Any exception, including
            // runtime ones, becomes ConnectionException.
            return input.read();
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public int read(byte[] b, int off, int len) throws ConnectionException {
        try {
            // Returns the number of bytes actually read, which may be fewer than len, or -1 at end
            // of stream.
            return input.read(b, off, len);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte b) throws ConnectionException {
        try {
            // Only the low eight bits are sent. A failure here is reported as ConnectionException,
            // while the array write and flush report WriteException.
            this.output.write(b);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte[] b, int off, int len) throws ConnectionException {
        try {
            this.output.write(b, off, len);
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            // A failure while pushing output to the client stream surfaces as WriteException, the
            // same as the array write.
            this.output.flush();
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    public TransportAddress getLocalAddress() {
        return this.localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return this.remoteAddress;
    }

    public <T> T getAttribute(Object key) {
        // A missing key yields null. A mismatched T raises ClassCastException where the caller
        // assigns the result, not here.
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    public Iterator getAttributesIterator() {
        // Iterates over keys only, so values must be fetched with getAttribute.
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void close() {
        try {
            // closed becomes true only if shutdown returns normally. An IOException is swallowed
            // and isClosed stays false, so close can be called again.
            this.client.shutdown();
            this.closed = true;
        } catch (IOException e) {
            // ignore
        }
    }

    private TransportAddress resolveLocalAddress() {
        try {
            // The host and the port are both read from the client's endpoint.
            return new TransportAddress(
                    this.client.getEndpoint().getLocalAddress().getHostAddress(),
                    this.client.getEndpoint().getLocalPort());
        } catch (Exception e) {
            return new TransportAddress("", 0);
        }
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // A one-character input is XORed with the last KEYS value, 0x4c. Other lengths pass
        // through unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x4c);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            // Index i uses KEYS[i % 5], so index 6 uses 0x28.
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
