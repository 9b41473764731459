/*
 * Abstract base for channel open requests. It stores the channel type as raw bytes, along with the
 * sender channel number, initial window size and maximum packet size, and checks the two sizes in
 * the constructor. It has no accept method, so each concrete subclass supplies its own dispatch.
 * getParametersString is shared, and subclasses may append to it, as SshMsgChannelOpenUnknown
 * does.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class SshMsgChannelOpen extends SshMsg {

    /**
     * The constructor keeps the caller's array, and getType returns it directly, so the two sides
     * share the same bytes.
     */
    private final byte[] type;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    /**
     * There are eight entries. Entry 0 names the charset for getTypeString, entry 1 is the name,
     * entries 2 to 6 are the labels for the parameter text, and entry 7 is the message passed to
     * both size assertions.
     */
    private static final String[] strings = new String[]{decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")), decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars(""))};

    protected SshMsgChannelOpen(ConnectionContext context, byte[] type, long senderChannel, long initialWindowSize, long maxPacketSize) {
        super(context);

        Assert.notNull(type);
        this.type = type;
        this.senderChannel = senderChannel;
        // The window size may be 0 but not negative, while the packet size must be at least 1. For
        // example, window 0 with packet 32768 passes the checks, but packet 0 fails the second
        // one. Both checks run before the matching field is set.
        Assert.greaterOrEqual(initialWindowSize, 0L, strings[7]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, strings[7]);
        this.maxPacketSize = maxPacketSize;
    }

    public byte[] getType() {
        return type;
    }

    public String getTypeString() {
        // This decodes the type bytes again on every call, using the charset named by entry 0.
        return StringTools.decode(type, strings[0]);
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // getTypeString is called here, so every call to getParametersString decodes the type
        // bytes afresh.
        return strings[6] + id +
               strings[3] + getTypeString() + strings[5] + senderChannel +
               strings[2] + initialWindowSize +
               strings[4] + maxPacketSize;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character literal is XORed with 0x78 (120) first.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // As an example, index 9 gives 9 % 5 = 4, so that character is XORed with 120.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
