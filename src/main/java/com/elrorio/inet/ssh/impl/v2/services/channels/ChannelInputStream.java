/*
 * Queues incoming channel payloads as byte arrays and serves them to readers, blocking until data
 * arrives or the stream is closed. putData charges each payload to the IncomingWindow, and every
 * read passes the remaining buffered count to IncomingWindow.adjust, which may grant the peer more
 * window. All access is synchronized on the stream, and putData and close wake waiting readers.
 * After close, data already buffered is still returned until it runs out; new data is ignored.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChannelInputStream extends InputStream {

    private final IncomingWindow incomingWindow;

    /**
     * FIFO of received arrays; the head may be partly consumed up to readOffset.
     */
    private final List buffers;

    private int readOffset;

    private boolean closed;

    /**
     * Unread bytes across all queued arrays, including what is left of the head.
     */
    private int available;

    private static final String[] STRINGS = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public ChannelInputStream(IncomingWindow incomingWindow) {
        Assert.notNull(incomingWindow);

        this.incomingWindow = incomingWindow;
        this.buffers = new LinkedList();
    }

    /**
     * Empty payloads, and any payload after close, are dropped silently. The limit is checked
     * before adding, so the total can exceed it by one payload: with 258000 buffered, a 32768-byte
     * payload is accepted (290768 total) and the next one throws, which makes Channel close the
     * channel.
     */
    public synchronized void putData(byte[] buffer) throws Exception {
        Assert.notNull(buffer);
        if (!closed && buffer.length != 0) {
            checkBufferLimit();
            buffers.add(buffer);
            available += buffer.length;
            incomingWindow.decrease(buffer.length);
            notifyAll();
        }
    }

    @Override
    public synchronized int available() {
        return available;
    }

    @Override
    public synchronized int read() {
        if (!awaitData()) {
            return -1;
        }
        byte[] buffer = (byte[]) buffers.get(0);
        // Masking maps the signed byte to 0..255, so -1 still means end of stream only.
        int value = buffer[readOffset++] & 0xFF;

        discardConsumedBuffer();

        available--;

        // The window is re-evaluated after every read, using what is still buffered.
        incomingWindow.adjust(available);

        return value;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) {
        Assert.isValidArray(buffer, offset, length);
        if (!awaitData()) {
            return -1;
        }
        byte[] source = (byte[]) buffers.get(0);
        int availableInBuffer = source.length - readOffset;
        int canBeRead = length > availableInBuffer ? availableInBuffer : length;

        System.arraycopy(source, readOffset, buffer, offset, canBeRead);
        readOffset += canBeRead;

        discardConsumedBuffer();

        available -= canBeRead;

        incomingWindow.adjust(available);

        return canBeRead;
    }

    /**
     * Buffers are kept so readers can drain them; only new input is refused.
     */
    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    @Override
    public String toString() {
        return STRINGS[3] + incomingWindow + STRINGS[0] + buffers + STRINGS[2] + readOffset + STRINGS[4] + closed + STRINGS[1] + super.toString();
    }

    private void checkBufferLimit() throws Exception {
        if (available > 258944) {
            throw new Exception(STRINGS[5]);
        }
    }

    /**
     * Precondition: the queue is non-empty. Once the head is fully read it is removed and the
     * offset reset.
     */
    private void discardConsumedBuffer() {
        byte[] buffer = (byte[]) buffers.get(0);

        if (readOffset >= buffer.length) {
            buffers.remove(0);
            readOffset = 0;
        }
    }

    /**
     * Interrupts are swallowed and waiting resumes. Returns true whenever data remains, even after
     * close.
     */
    private boolean awaitData() {
        while (!closed && buffers.size() == 0) {
            try {
                wait();
            } catch (Exception e) {
                /* empty */
            }
        }
        return buffers.size() > 0;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 37;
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
