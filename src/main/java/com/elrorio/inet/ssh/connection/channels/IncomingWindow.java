/*
 * Tracks how much data the remote side of one channel may still send before this side must grant
 * more, and sends window-adjust messages to refill that credit. Received lengths are subtracted
 * through decrease, and adjust then decides whether the remaining credit is low enough to top it
 * up toward the maximum. Both limits start from the public statics when an instance is created,
 * and the setters can change them for each instance.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.Assert;

import java.io.IOException;

public class IncomingWindow
{

    /**
     * Copied from the statics at construction, so later changes to MIN_WINDOW_SIZE or
     * MAX_WINDOW_SIZE affect only windows created afterwards.
     */
    private long minWindowSize = MIN_WINDOW_SIZE;
    private long maxWindowSize = MAX_WINDOW_SIZE;

    private final Channel channel;

    private long remainingWindow;


    public static long MIN_WINDOW_SIZE = 32368L;
    public static long MAX_WINDOW_SIZE = 10*MIN_WINDOW_SIZE;

    public IncomingWindow(Channel channel, long remainingWindow)
    {
        Assert.notNull(channel);
        this.channel = channel;

        Assert.greater(remainingWindow, 0L, decodedStrings[1]);
        this.remainingWindow = remainingWindow;
    }

    public void setMinWindowSize(long minWindowSize)
    {
        this.minWindowSize = minWindowSize;
    }

    public void setMaxWindowSize(long maxWindowSize)
    {
        this.maxWindowSize = maxWindowSize;
    }

    public long getMaxWindowSize()
    {
        return maxWindowSize;
    }

    public void decrease(long len)
    {
        Assert.greaterOrEqual(len, 0L, decodedStrings[0]);
        remainingWindow -= len;
    }

    public void adjust(int dataLen)
    {
        // Refills only when both the remaining credit and the incoming data length are at or below
        // the minimum. With the defaults 32368 and 323680, remaining 1000 and dataLen 500 give an
        // adjust of 322680 and leave 323680 remaining, while dataLen 40000 sends nothing.
        if (remainingWindow <= minWindowSize && dataLen <= minWindowSize)
        {
            long maxDataLen = Math.max(remainingWindow, dataLen);
            long adjust = maxWindowSize - maxDataLen;
            try
            {
                channel.sendMessage(new SshMsgChannelWindowAdjust(channel.getRemoteNo(), adjust));
                // Credit is added only after the send succeeds. On IOException it stays unchanged,
                // so a later call that still meets the condition sends again.
                remainingWindow += adjust;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString()
    {
        return decodedStrings[3] +
            minWindowSize +
            decodedStrings[4] +
            maxWindowSize +
            decodedStrings[2] +
            remainingWindow +
            '}';
    }

    private static final String[] decodedStrings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    private static char[] encodeChars(String chars) {
        char[] charArray = chars.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 0x7d);
        }
        return charArray;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; ++i)
        {
            char key;
            switch (i % 5)
            {
                case 0 : key = 127; break;
                case 1 : key = 106; break;
                case 2 : key = 62; break;
                case 3 : key = (char) 78; break;
                default : key = 125; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
