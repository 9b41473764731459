/*
 * Represents an end-of-data notice for one channel and carries only the channel number. Its labels
 * come from a static strings table built at class load through toXorChars and decryptString.
 * accept passes the message to the nested Handler, so whoever dispatches it must supply an object
 * of that interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelEof extends SshMsg {

    private final long channelNo;

    /**
     * getName uses entry 0, and getParametersString places entry 2 before the id and entry 1
     * before the channel number.
     */
    private static final String[] strings = new String[]{decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")), decryptString(toXorChars(""))};

    public SshMsgChannelEof(ConnectionContext context, long channelNo) {
        super(context);
        this.channelNo = channelNo;
    }

    public long getChannelNo() {
        return channelNo;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[2] + id + strings[1] + channelNo;
    }

    /**
     * This is the visitor-style dispatch: a handler that is not a SshMsgChannelEof.Handler makes
     * the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character literals are pre-XORed, with 0x19 (25). Any other length is returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // Keys repeat every five characters. For example, index 5 gives 5 % 5 = 0, so that
        // character is XORed with 40, the same as index 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(SshMsgChannelEof msg);
    }
}
