/*
 * Debug message with an always-display flag and a message text and tag, both held as bytes.
 * getMessageString and getTagString decode with the same strings[1], and getParametersString
 * prints id, flag, message, then tag. There is only a bytes constructor, so callers must encode
 * any text themselves.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgDebug extends SshMsg {

    private final boolean alwaysDisplay;
    private final byte[] message;
    private final byte[] tag;

    public SshMsgDebug(ConnectionContext connectionContext, boolean alwaysDisplay, byte[] message, byte[] tag) {
        super(connectionContext);
        this.alwaysDisplay = alwaysDisplay;
        // Both arrays must be non-null; message is checked first, so it is the one reported when
        // both are null; empty arrays are accepted.
        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public boolean isAlwaysDisplay() {
        return alwaysDisplay;
    }

    /**
     * Returns the stored array itself; changes by a caller show in the message.
     */
    public byte[] getMessage() {
        return message;
    }

    public String getMessageString() {
        // Decodes on every call, building a new String each time.
        return StringTools.decode(message, strings[1]);
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagString() {
        return StringTools.decode(tag, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Labels are used out of index order: 2, 4, 3, then 5.
        return strings[2] + id + strings[4] + alwaysDisplay + strings[3] + getMessageString() + strings[5] + getTagString();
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
                decode(prepare("")),
                decode(prepare(""))
        };
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR value is written as a shift: 27 << 1 is 54.
            chars[0] ^= 27 << 1;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 103, 78, 120, 17, 54 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key repeats every five chars, so char 9 uses table[4].
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgDebug msgDebug);
    }
}
