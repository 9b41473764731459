/*
 * Tracks how many bytes the peer may still send on a channel and replenishes that credit with
 * window-adjust messages. decrease is called as payloads arrive, and adjust is called as the
 * reader consumes them. The class has no locking of its own, so callers must serialise access.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.Assert;

public class IncomingWindow {

    public static final int MAX_WINDOW_SIZE = 129472;

    public static final int MIN_WINDOW_SIZE = 32368;

    private final ConnectionContext session;

    /**
     * Peer's channel number; window-adjust messages are addressed to it.
     */
    private final long channelNo;

    private int windowSize;

    private static final String[] STRINGS = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public IncomingWindow(ConnectionContext session, long channelNo, long windowSize) {
        Assert.notNull(session);

        this.session = session;
        this.channelNo = channelNo;

        Assert.greaterOrEqual(windowSize, 0L, STRINGS[2]);

        this.windowSize = (int) windowSize;
    }

    public int getValue() {
        return windowSize;
    }

    /**
     * Only negative lengths are rejected.
     */
    public void decrease(int length) {
        Assert.greaterOrEqual(length, 0L, STRINGS[3]);

        windowSize -= length;
    }

    /**
     * The peer is topped up only once both the window and the unread buffer are at or below
     * MIN_WINDOW_SIZE. Example: window 30000 and buffer 1000 give an adjustment of 129472 - 30000
     * = 99472, so the window becomes 129472. With a buffer of 40000, nothing is sent until the
     * reader drains it.
     */
    public void adjust(int bufferSize) {
        if (windowSize <= MIN_WINDOW_SIZE && bufferSize <= MIN_WINDOW_SIZE) {
            int adjustment = MAX_WINDOW_SIZE - Math.max(windowSize, bufferSize);
            new SshMsgChannelWindowAdjust(session, channelNo, adjustment).send();

            windowSize += adjustment;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(STRINGS[1]);
        buffer.append(channelNo);
        buffer.append(STRINGS[0]);
        buffer.append(windowSize);
        buffer.append('}');

        return buffer.toString();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
