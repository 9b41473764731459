/*
 * Represents a command with a single string argument, which Assert.isValidString checks when the
 * command is built. It is passed to a StringCommandHandler visitor through handleValueArgCommand.
 * The prefix of its parameter text and its name come from a two-entry static array built at class
 * load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueArgCommand extends BaseReply {

    //~ Instance fields ----------------------------------------------------------------------------

    private final String argument;

    /**
     * The argument is checked before it is stored. Because the field is final, getArgument always
     * returns this constructor input.
     */
    public ValueArgCommand(ConnectionContext context, String argument) {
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
        // Here index 0 is the prefix, placed directly before the argument with nothing between
        // them.
        return strings[0]+argument;
    }

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler visitor) {
        ((StringCommandHandler) visitor).handleValueArgCommand(this);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        // Here index 1 holds the name.
        return strings[1];
    }

    /**
     * Built once at class load. Index 0 is the parameter prefix and index 1 is the name.
     */
    private static final String[] strings = { xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), };
    /**
     * Returns a fresh array. Only a one-char input is XORed with 0x3b first.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x3b;
        return ca;
    }
    /**
     * XORs each char in place with the key for its index modulo 5, so index 8 reuses the index-3
     * key 0x5c. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x3d;
                    break;
                case 1:
                    magicNum = 0x68;
                    break;
                case 2:
                    magicNum = 0x3f;
                    break;
                case 3:
                    magicNum = 0x5c;
                    break;
                default:
                    magicNum = 0x3b;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }
}
