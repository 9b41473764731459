/*
 * Collects written bytes in a buffer of chunkSize bytes. When the buffer is full or flushed, it
 * sends the contents as pieces no larger than chunkSize or the current outgoing window, each
 * handed to DataReceiver.put along with the stream's channel number. Writers block while the
 * window is zero until OutgoingWindow.increase notifies them. close sets a flag and wakes them, so
 * a blocked or later flush fails with IOException. Lock order is the stream first, then the
 * window.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    /**
     * Handed to the receiver unchanged; null marks the main data stream, otherwise it is the
     * extended data type code.
     */
    private final Long channelNo;

    private final OutgoingWindow window;

    private final int chunkSize;

    private final DataReceiver receiver;

    private final byte[] buffer;

    /**
     * Bytes in buffer not yet handed to the receiver.
     */
    private int pending;

    /**
     * Volatile because close sets it without holding the stream lock, and a writer waiting on the
     * window must see it.
     */
    private volatile boolean closed;

    private static final String[] STRINGS = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ChannelOutputStream(Long channelNo, OutgoingWindow window, long chunkSize, DataReceiver receiver) {
        this.channelNo = channelNo;
        Assert.notNull(window);
        this.window = window;
        Assert.greater(chunkSize, 0L, STRINGS[1]);
        this.chunkSize = (int) chunkSize;
        Assert.notNull(receiver);
        this.receiver = receiver;
        this.buffer = new byte[this.chunkSize];
    }

    @Override
    public synchronized void flush() throws IOException {
        synchronized (this.window) {
            int offset = 0;
            while (offset < pending) {
                awaitWindow();
                byte[] data = new byte[chunkLength(pending - offset)];

                System.arraycopy(buffer, offset, data, 0, data.length);
                offset += data.length;
                window.decrease(data.length);

                receiver.put(channelNo, data);
            }
            pending = 0;
        }
    }

    @Override
    public synchronized void write(int oneByte) throws IOException {
        buffer[pending++] = (byte) oneByte;
        flushIfFull();
    }

    @Override
    public synchronized void write(byte[] source, int offset, int length) throws IOException {
        Assert.isValidArray(source, offset, length);
        int canBeWritten;
        // Example: chunkSize 1024, pending 1000, length 100 copies 24 bytes, flushes, then copies
        // 76.
        while (length > 0) {
            canBeWritten = buffer.length - pending > length ? length : buffer.length - pending;
            System.arraycopy(source, offset, buffer, pending, canBeWritten);
            offset += canBeWritten;
            length -= canBeWritten;
            pending += canBeWritten;
            flushIfFull();
        }
    }

    @Override
    public void close() {
        closed = true;
        synchronized (window) {
            window.notifyAll();
        }
    }

    private void flushIfFull() throws IOException {
        if (pending == buffer.length) {
            flush();
        }
    }

    /**
     * The caller holds the window monitor; window.wait releases it, so a window adjust can get in
     * and notify.
     */
    private void awaitWindow() throws IOException {
        while (!closed && window.getValue() == 0) {
            try {
               window.wait();
            } catch (Exception e) {
                /* empty */
            }
        }
        if (closed) {
            throw new IOException(STRINGS[0]);
        }
    }

    /**
     * awaitWindow runs first, so the window is non-zero here and each piece carries at least one
     * byte.
     */
    private int chunkLength(int length) {
        return Math.min(length, Math.min(window.getValue(), chunkSize));
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implemented by Channel, which turns each piece into a data or extended-data message.
     */
    public interface DataReceiver {

        void put(Long channelType, byte[] data);
    }

}
