/*
 * Window adjust message that names a channel and a byte count. The constructor checks only that
 * the count is not negative, so zero is allowed and no upper bound applies; the channel number is
 * stored unchecked. Parameters print as id, channel, then count, and accept hands the message to a
 * Handler after a cast.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelWindowAdjust extends SshMsg {

    private final long channelNo;
    private final long bytes;

    public SshMsgChannelWindowAdjust(ConnectionContext connectionContext, long channelNo, long bytes) {
        super(connectionContext);
        this.channelNo = channelNo;
        // The check runs before the field is set: a count of -1 fails and 0 passes, with
        // strings[4] passed to Assert as well.
        Assert.greaterOrEqual(bytes, 0L, strings[4]);
        this.bytes = bytes;
    }

    public long getChannelNo() {
        return channelNo;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Label indices 1, 2, 3 wrap id, channel and byte count in that order.
        return strings[1] + id + strings[2] + channelNo + strings[3] + bytes;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static final String[] strings;
    static {
        strings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare(""))
        };
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed before the table pass.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 52, 10, 26, 111, 21 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Key position is i mod 5, so char 8 uses table[3].
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgChannelWindowAdjust msgChannelWindowAdjust);
    }
}
