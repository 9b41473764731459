package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The state shared by {@link MessageReader} and {@link MessageWriter}: the algorithms in force, the packet sequence
 * number that goes into each MAC, a work buffer and the count of bytes that passed.
 */
public abstract class MessageStream {

    protected Compression compression;
    protected Cipher cipher;
    protected Mac mac;
    protected final PacketSequence sequence = new PacketSequence();
    /**
     * Only grows; old contents are discarded whenever resizeBuffer reallocates.
     */
    protected byte[] buffer = new byte[0];
    protected long bytesCount = 0;

    public void setCompression(Compression compression) {
        Assert.notNull(compression);
        this.compression = compression;
    }

    public void setCipher(Cipher cipher) {
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public void setMac(Mac mac) {
        Assert.notNull(mac);
        this.mac = mac;
    }

    public Compression getCompression() {
        return compression;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public Mac getMac() {
        return mac;
    }

    public long getBytesCount() {
        return bytesCount;
    }

    /**
     * Makes the work buffer at least <code>size</code> bytes long.
     */
    protected void resizeBuffer(int size) {
        if (buffer.length < size) {
            buffer = new byte[size];
        }
    }

    /**
     * Feeds the packet sequence number, as a uint32, to the MAC before the packet itself (RFC 4253, section 6.4).
     */
    protected void updateMac(long seq) {
        // Sent big-endian; for example, sequence 258 is fed as 00 00 01 02.
        mac.update((byte) (seq >>> 24));
        mac.update((byte) (seq >>> 16));
        mac.update((byte) (seq >>> 8));
        mac.update((byte) seq);
    }

    /**
     * The packet sequence number: starts at zero and wraps around after 2^32 - 1.
     */
    protected static final class PacketSequence {
        private long next = 0;

        /**
         * Returns the current value and then advances it; after 0xFFFFFFFF the next value is 0.
         * Synchronized so that concurrent callers each get a distinct number.
         */
        public synchronized long nextValue() {
            long value = next;
            next = (next + 1) & 0xffffffffL;
            return value;
        }
    }
}
