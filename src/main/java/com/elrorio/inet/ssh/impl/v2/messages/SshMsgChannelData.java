/*
 * Holds one block of channel payload bytes together with the channel number it belongs to. The
 * constructor keeps the caller's array without copying it, and getData returns that same array, so
 * a later write by either side shows in the message. getParametersString builds a debug line from
 * the static strings table, the inherited id, the channel number, the byte count and a hex
 * rendering. accept routes the message to a SshMsgChannelData.Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelData extends SshMsg {

    private final long channelNo;
    private final byte[] data;

    private static final String[] strings = new String[]{decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")), decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")), decryptString(toXorChars(""))};

    public SshMsgChannelData(ConnectionContext context, long channelNo, byte[] data) {
        super(context);

        this.channelNo = channelNo;
        // The null check runs before the assignment. A null array therefore fails construction
        // rather than producing a message whose getParametersString would throw on data.length.
        Assert.notNull(data);
        this.data = data;
    }

    public long getChannelNo() {
        return channelNo;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // The pieces are joined in this order: entry 3, id, entry 2, channel number, entry 4,
        // length, entry 1, hex text, entry 0. The printed length is always data.length, whatever
        // adjustSize returns for the hex part.
        return strings[3] + id +
               strings[2] + channelNo + strings[4] + data.length +
               strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length)) + strings[0];
    }

    /**
     * The handler must implement SshMsgChannelData.Handler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is first XORed with 0x79, which is 121 and also the key that
        // decryptString applies at index 4.
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // Index 3 and index 8 both give a remainder of 3, so both characters are XORed with 104.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(SshMsgChannelData msg);
    }
}
