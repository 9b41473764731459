/*
 * Represents the success reply to a channel open. It pairs the recipient and sender channel
 * numbers with the initial window size, the maximum packet size and an extra byte array. The
 * constructor applies the same size rules as SshMsgChannelOpen: a non-negative window and a
 * positive packet size, with entry 7 of the strings table as the assertion message.
 * getParametersString lists every field plus a hex view of the extra bytes, and accept dispatches
 * the message to SshMsgChannelOpenConfirmation.Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelOpenConfirmation extends SshMsg {

    /**
     * This class does not check either channel number, so any long value is stored.
     */
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    /**
     * There are eight entries: entry 6 is the name, entry 7 is the assertion message, and entries
     * 0 through 5 are labels for the parameter text.
     */
    private static final String[] strings = new String[]{decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")), decryptString(toXorChars("")),};

    public SshMsgChannelOpenConfirmation(ConnectionContext context, long recipientChannel, long senderChannel, long initialWindowSize,
                                         long maxPacketSize, byte[] data) {
        super(context);

        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        // The two sizes are checked before their fields are set. For example, a window of -1
        // throws here, so the constructor never finishes and no object is created.
        Assert.greaterOrEqual(initialWindowSize, 0L, strings[7]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, strings[7]);
        this.maxPacketSize = maxPacketSize;

        // data is checked last. A null array stops construction even though the numeric fields are
        // already set on the discarded instance.
        Assert.notNull(data);
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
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

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[6];
    }

    @Override
    public String getParametersString() {
        // The pieces are joined in this order: entry 5, id, entry 4, recipient, entry 2, sender,
        // entry 0, window, entry 3, packet size, entry 1, and then hex text. The hex text comes
        // from a new HexFormat instance on each call, formatted from offset 0 with the count that
        // adjustSize(data.length) returns.
        return strings[5] + id +
               strings[4] + recipientChannel + strings[2] + senderChannel +
               strings[0] + initialWindowSize + strings[3] + maxPacketSize +
               strings[1] + new HexFormat().format(data, 0, adjustSize(data.length));
    }

    /**
     * The handler must implement SshMsgChannelOpenConfirmation.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character literal is pre-XORed, with 0x23 (35).
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // As an example, index 3 gives 3 % 5 = 3, so that character is XORed with 50.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(SshMsgChannelOpenConfirmation msg);
    }
}
