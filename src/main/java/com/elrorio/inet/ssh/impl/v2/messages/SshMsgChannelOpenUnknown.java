/*
 * A channel open request whose type bytes come from the caller, along with an extra byte payload.
 * It reuses the checks and parameter text of SshMsgChannelOpen and appends a label and a hex view
 * of that payload. accept dispatches the message to SshMsgChannelOpenUnknown.Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelOpenUnknown extends SshMsgChannelOpen {

    private final byte[] data;

    /**
     * This is decoded once at class load and placed between the inherited parameter text and the
     * hex output.
     */
    private static final String dataLabel = decryptString(toXorChars(""));

    public SshMsgChannelOpenUnknown(ConnectionContext context, byte[] type, long senderChannel, long initialWindowSize, long maxPacketSize,
                                    byte[] data) {
        super(context, type, senderChannel, initialWindowSize, maxPacketSize);

        // The superclass constructor runs first, so type and size checks fail before data is
        // checked.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getParametersString() {
        // The hex text comes from a new HexFormat instance on each call, formatted from offset 0
        // with the count that adjustSize(data.length) returns.
        return super.getParametersString() + dataLabel + new HexFormat().format(data, 0, adjustSize(data.length));
    }

    /**
     * The handler must implement SshMsgChannelOpenUnknown.Handler, or the cast throws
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
            chars[0] ^= 4;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // As an example, index 2 gives 2 % 5 = 2, so that character is XORed with 102.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(SshMsgChannelOpenUnknown msg);
    }
}
