/*
 * Represents a command with a single string argument, which Assert.isValidString checks when the
 * command is built. It is passed to a StringMessageHandler visitor. The command name and the
 * prefix of its parameter text come from a two-entry static array built at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextArgCommand extends BaseReply {

    //~ Instance fields ----------------------------------------------------------------------------

    private final String argument;

    /**
     * The argument is checked before it is stored. Because the field is final, getArgument always
     * returns this constructor input.
     */
    public TextArgCommand(ConnectionContext context, String argument) {
        super(context);
        Assert.isValidString(argument);

        this.argument = argument;
    }

    /**
     * Returns the argument of this command.
     */
    public String getArgument() {
        return argument;
    }

    /**
     * {@inheritDoc}
     */
    public String getParametersString() {
        // Puts the fixed prefix from index 1 directly before the argument, with nothing between
        // them.
        return strings[1]+argument;
    }

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler visitor) {
        ((StringMessageHandler) visitor).handle(this);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        // Index 0 holds the name.
        return strings[0];
    }
    /**
     * Both entries are built once at class load: index 0 is the name and index 1 is the parameter
     * prefix.
     */
    private static final String[] strings = { xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), };
    /**
     * Returns a fresh array. Only a one-char input is XORed with 0x37 first.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x37;
        return ca;
    }
    /**
     * XORs each char in place with the key for its index modulo 5, so index 6 reuses the index-1
     * key 0x40. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x72;
                    break;
                case 1:
                    magicNum = 0x40;
                    break;
                case 2:
                    magicNum = 0x7b;
                    break;
                case 3:
                    magicNum = 0x3a;
                    break;
                default:
                    magicNum = 0x37;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }
}
