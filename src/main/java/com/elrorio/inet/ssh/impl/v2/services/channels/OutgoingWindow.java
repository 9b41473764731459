/*
 * Thread-safe count of bytes this side may still send on a channel. Peer window adjustments raise
 * it and ChannelOutputStream lowers it as it sends pieces. Every method synchronizes on the
 * instance, and increase also notifies threads waiting on that monitor.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

public class OutgoingWindow {

    /**
     * Held as an int; the constructor narrows the long argument.
     */
    private int size;

    private static final String MESSAGE = decodeString(toXorChars(""));

    public OutgoingWindow(long size) {
        Assert.greaterOrEqual(size, 0L, MESSAGE);

        this.size = (int) size;
    }

    public synchronized int getValue() {
        return size;
    }

    /**
     * Negative amounts are rejected; notifyAll wakes writers waiting in
     * ChannelOutputStream.awaitWindow.
     */
    public synchronized void increase(int size) {
        Assert.greaterOrEqual(size, 0L, MESSAGE);

        this.size += size;
        notifyAll();
    }

    /**
     * There is no lower bound here; ChannelOutputStream keeps the count from going below zero by
     * never taking more than getValue returns.
     */
    public synchronized void decrease(int size) {
        Assert.greaterOrEqual(size, 0L, MESSAGE);

        this.size -= size;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
