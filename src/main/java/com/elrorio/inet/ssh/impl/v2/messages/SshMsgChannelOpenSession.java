/*
 * A concrete channel open request whose type is fixed to the class constant TYPE. Callers supply
 * only the sender channel, the window size and the packet size. The size checks and the parameter
 * text come from SshMsgChannelOpen, while accept dispatches the message to
 * SshMsgChannelOpenSession.Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelOpenSession extends SshMsgChannelOpen {

    /**
     * This must stay above TYPE. Static fields initialize in textual order, so if it moved below,
     * TYPE would encode a null TYPE_STRING.
     */
    public static final String TYPE_STRING = decryptString(toXorChars(""));

    /**
     * TYPE is one shared public array that every instance passes to the superclass, so writing
     * into it changes the type for all instances.
     */
    public static final byte[] TYPE = StringTools.encode(TYPE_STRING, decryptString(toXorChars("")));

    public SshMsgChannelOpenSession(ConnectionContext context, long senderChannel, long initialWindowSize, long maxPacketSize) {
        super(context, TYPE, senderChannel, initialWindowSize, maxPacketSize);
    }

    /**
     * The handler must implement SshMsgChannelOpenSession.Handler, or the cast throws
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
            // Only one-character input is pre-XORed, with 4.
            chars[0] ^= 4;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 97;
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

        void handle(SshMsgChannelOpenSession msg);
    }
}
