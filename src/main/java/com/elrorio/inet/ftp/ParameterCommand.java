/*
 * Command message with one required text argument, checked at construction. It renders its
 * parameters as a fixed prefix plus that argument and dispatches itself to a handler cast to
 * NameEntryHandler. Name and prefix come from a static table built when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterCommand extends BaseReply {
    public static final String PREFIX = "";
    public static final String SUFFIX = "";
    private final String argument;
    /**
     * Index 0 is the command name and index 1 is the prefix placed before the argument.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ParameterCommand(ConnectionContext session, String argument) {
        super(session);

        // Assert.isValidString runs before assignment, so a rejected argument stops construction.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return this.argument;
    }

    @Override
    public String getName() {
        return STRINGS[0];
    }

    @Override
    public String getParametersString() {
        return STRINGS[1] + this.argument;
    }

    /**
     * A handler that is not a NameEntryHandler causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((NameEntryHandler) visitor).visit(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 100 first.
            chars[0] = (char) (chars[0] ^ 100);
        }

        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;

        // The ternary yields the comparison's own value, so this is an ordinary index loop.
        for (int decode1 = 0; decode > decode1 ? true : false; ++decode1) {
            // Key is chosen by index % 5, so index 4 uses 100.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 57 : ((decode1 % 5) == 1 ? 30 : ((decode1 % 5) == 2 ? 112 : ((decode1 % 5) == 3 ? 59 : 100)))));
        }

        return (new String(chars1)).intern();
    }
}
