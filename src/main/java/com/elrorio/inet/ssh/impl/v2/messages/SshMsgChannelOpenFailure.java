/*
 * Represents the rejection of a channel open. It carries the channel number, a numeric reason
 * code, a message and a tag, and both the message and the tag are held as bytes. A second
 * constructor accepts Strings and encodes them with the charset named by strings entry 5 before
 * passing them to the byte-array constructor. accept sends the message to
 * SshMsgChannelOpenFailure.Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelOpenFailure extends SshMsg {

    /**
     * These four reason values are named for callers only. The constructor checks just that the
     * code is not negative, so a code such as 9 is also accepted.
     */
    public static final int ADMINISTRATIVELY_PROHIBITED = 1;
    public static final int CONNECT_FAILED = 2;
    public static final int UNKNOWN_CHANNEL_TYPE = 3;
    public static final int RESOURCE_SHORTAGE = 4;

    private final long channelNo;
    private final long reasonCode;
    private final byte[] message;
    private final byte[] tag;

    private static final String[] strings = new String[]{decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars("")),
                                                         decryptString(toXorChars(""))};

    public SshMsgChannelOpenFailure(ConnectionContext context, long channelNo, long reasonCode, byte[] message, byte[] tag) {
        super(context);

        this.channelNo = channelNo;

        // Entry 0 is the assertion message. A reason code of -1 throws here, before message and
        // tag are examined.
        Assert.greaterOrEqual(reasonCode, 0L, strings[0]);
        this.reasonCode = reasonCode;

        // message is checked before tag, so when both are null the failure reports on message.
        Assert.notNull(message);
        this.message = message;

        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshMsgChannelOpenFailure(ConnectionContext context, long channelNo, long reasonCode, String message, String tag) {
        // Both strings are encoded with the same charset entry before the byte-array constructor
        // runs its checks.
        this(context, channelNo, reasonCode, StringTools.encode(message, strings[5]), StringTools.encode(tag, strings[5]));
    }

    public long getChannelNo() {
        return channelNo;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public byte[] getMessage() {
        return message;
    }

    public byte[] getTag() {
        return tag;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The text gives only the id, the channel number and the reason code; the message and tag
        // bytes are not printed.
        return strings[3] + id + strings[4] + channelNo + strings[2] + reasonCode;
    }

    /**
     * The handler must implement SshMsgChannelOpenFailure.Handler, or the cast throws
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
            // A single-character literal is XORed with 0x7a (122) first.
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // XORs each character with a rotating five-value key.
    private static String decryptString(char[] chars) {
        // As an example, index 1 gives 1 % 5 = 1, so that character is XORed with 52.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(SshMsgChannelOpenFailure msg);
    }
}
