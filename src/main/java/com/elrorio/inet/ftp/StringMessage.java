/*
 * A reply that carries one string value, which getParametersString appends to a fixed prefix. The
 * constructor checks the value with Assert.isValidString before storing it, so getValue returns
 * only values that passed that check. The name and the prefix come from a two-entry table built at
 * class load. accept requires the handler to implement StringMessageHandler, otherwise the cast
 * throws ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringMessage extends BaseReply {
    private final String value;
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    public StringMessage(ConnectionContext context, String value) {
        super(context);
        Assert.isValidString(value);

        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Built on every call; the prefix is the only text placed before the value.
        return strings[0] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringMessageHandler)handler).visit(this);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x007e);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x003c : (i % 5 == 1 ? 0x0034 : (i % 5 == 2 ? 0x003b : (i % 5 == 3 ? 0x0007 : 0x007e)))));
        }
        return new String(chars).intern();
    }
}
