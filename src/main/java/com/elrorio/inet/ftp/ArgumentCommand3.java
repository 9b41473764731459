/*
 * Reply with no response code that carries one argument string. The argument is checked and stored
 * at construction and is read back through getArgument and getParametersString. accept dispatches
 * the reply to an ArgumentCommand3Handler, so any other handler type fails the cast. The reply
 * name and parameter prefix come from a static table that is filled once when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Reply object which has no response code and only an argument field.
 */
public final class ArgumentCommand3 extends BaseReply {

    /**
     * Set only in the constructor, after Assert.isValidString has checked it; it never changes
     * afterwards.
     */
    private final String argument;

    public ArgumentCommand3(ConnectionContext owner, String argument) {
        super(owner);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    /**
     * @return reply's name.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * @return reply's parameters.
     */
    @Override
    public String getParametersString() {
        // The prefix is joined directly to the argument with nothing in between. For example,
        // prefix P and argument a.txt give Pa.txt.
        return strings[0] + argument;
    }

    /**
     * @param handler reply's event handler responsible for handling this reply.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ArgumentCommand3Handler) handler).visitArgument(this);
    }

    /**
     * Index 0 holds the parameter prefix and index 1 holds the reply name; both are assigned in
     * the static block below.
     */
    private static final String[] strings;

    /**
     * A one-character input gets an extra XOR with 0x21 before decodeString runs; longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x21;
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5. For example, index 7 gives 7 % 5
     * = 2 and key 117. XOR undoes itself, so running this twice restores the input. The result is
     * interned, so equal texts share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class initialisation, so both entries are set before any instance can call
        // getName or getParametersString.
        String[] strs = new String[2];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strings = strs;
    }
}
