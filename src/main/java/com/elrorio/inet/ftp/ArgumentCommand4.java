/*
 * Reply object that carries one non-null string argument, with its name and parameter prefix taken
 * from a string table built once when the class loads. getParametersString joins that prefix to
 * the argument, and accept hands the object to an ArgumentCommand4Handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand4 extends BaseReply {

    private final String value;
    /**
     * Each entry is built by toXorChars and then decodeString during class initialisation; index 0
     * is the name and index 1 is the prefix used by getParametersString.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public ArgumentCommand4(ConnectionContext ctx,
        String arg) {
        super(ctx);
        Assert.notNull(arg);
        value = arg;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1].concat(value);
    }

    /**
     * The cast means any handler passed in must implement ArgumentCommand4Handler, or a
     * ClassCastException is thrown.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ArgumentCommand4Handler) handler).handleArgumentCommand4(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 110;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            // The XOR key repeats every five positions: index 7 gives 7 % 5 = 2, so that char is
            // XORed with '<'.
            chars[i] ^= (char) (i % 5)
                    == 2 ? '<'
                    : (char) (i % 5)
                    == 3 ? ']'
                    : (char) (i % 5)
                    == 4 ? 'n'
                    : (char) (i % 5)
                    == 0 ? '\n'
                    : (char) (i % 5)
                    == 1 ? '$'
                    : 'h';
        }
        return (new String(chars)).intern();
    }

}
