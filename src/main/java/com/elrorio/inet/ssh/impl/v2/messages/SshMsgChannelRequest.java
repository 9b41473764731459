/*
 * Base for channel request messages: it holds the recipient channel number, the request type as
 * raw bytes and the want-reply flag, and renders them in getParametersString. Subclasses pass
 * their type bytes up through the constructor and add their own fields after the text built here.
 * Text labels come from a static table built once at class load by prepare and decode, so getName
 * and getParametersString return the same interned strings on each call.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class SshMsgChannelRequest extends SshMsg {

    private final long recipientChannel;
    /**
     * Raw type bytes; getType hands back this same array, so a caller that changes it changes the
     * message.
     */
    private final byte[] type;
    private final boolean wantReply;

    protected SshMsgChannelRequest(ConnectionContext connectionContext, long recipientChannel, byte[] type, boolean wantReply) {
        super(connectionContext);
        this.recipientChannel = recipientChannel;
        // A null type is rejected; length is not checked, so an empty array is accepted.
        Assert.notNull(type);
        this.type = type;
        this.wantReply = wantReply;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getType() {
        return type;
    }

    /**
     * Builds a new String from the stored bytes on every call, through StringTools with the value
     * held in strings[4].
     */
    public String getTypeString() {
        return StringTools.decode(type, strings[4]);
    }

    public boolean isWantReply() {
        return wantReply;
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // Output order is id, recipient channel, decoded type, then the flag; subclasses add their
        // fields after this.
        return strings[1] + id + strings[2] + recipientChannel + strings[0] + getTypeString() + strings[3] + wantReply;
    }

    private static final String[] strings;
    static {
        strings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
        };
    }

    /**
     * Only a one-char input is changed, by XOR with a fixed value, and other lengths pass through
     * as is; toCharArray gives decode a fresh array that it may overwrite.
     */
    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 25, 67, 76, 34, 28 };
        // The key repeats every five chars, so char 7 is XORed with table[2]; an empty input gives
        // an empty string.
        for (int i = 0, len = chars.length; i < len; i++) {
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }
}
