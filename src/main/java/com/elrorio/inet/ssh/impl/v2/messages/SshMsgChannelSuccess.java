/*
 * Channel success message that carries only the number of the channel it refers to.
 * getParametersString prints the message id and that number, and accept hands the message to a
 * Handler after a cast. Labels come from a three-entry static table built when the class loads.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelSuccess extends SshMsg {

    private final long channelNo;

    public SshMsgChannelSuccess(ConnectionContext connectionContext, long channelNo) {
        super(connectionContext);
        // No range check; any long, including a negative one, is stored.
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
        // Labels are used out of index order: strings[2] first, then strings[1].
        return strings[2] + id + strings[1] + channelNo;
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
                decode(prepare(""))
        };
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        // Only a one-char input gets the extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 31, 28, 40, 14, 46 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with table[i % 5], so char 5 uses table[0] again.
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgChannelSuccess msgChannelSuccess);
    }
}
