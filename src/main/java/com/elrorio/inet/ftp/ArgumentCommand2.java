/*
 * Command message that carries one required text argument. The argument is checked once in the
 * constructor and then kept unchanged. The parameters string is a fixed prefix followed by the
 * argument. Name and prefix come from a static string table built when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand2 extends BaseReply {
    private final String argument;
    /**
     * Index 1 is the command name and index 0 is the prefix placed in front of the argument.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ArgumentCommand2(ConnectionContext session, String argument) {
        super(session);
        // Checked through Assert.isValidString before it is stored, so a rejected argument stops
        // construction and no instance holds it.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return this.argument;
    }

    @Override
    public String getName() {
        return STRINGS[1];
    }

    @Override
    public String getParametersString() {
        return STRINGS[0] + this.argument;
    }

    /**
     * Dispatch casts the handler to DataMessageHandler, so a handler of any other type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((DataMessageHandler) visitor).visit(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input has its single char XORed with 12 here; longer inputs go to
        // xorDecode unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Each char is XORed with a key chosen by its index modulo 5; for example index 7
            // gives 7 % 5 = 2 and key 5. The array from toCharArray is a fresh copy and is changed
            // in place.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 60 : ((decode1 % 5) == 1 ? 23 : ((decode1 % 5) == 2 ? 5 : ((decode1 % 5) == 3 ? 44 : 12)))));
        }
        return new String(chars1).intern();
    }
}
