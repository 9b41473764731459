/*
 * Reply with no response code and no argument. Its name is a static constant built when the class
 * loads, and its parameter string is always empty. accept passes the reply to
 * handleNoArgumentCommand2 on a NoArgumentCommand2Handler, so a handler of any other type fails
 * the cast.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * Reply object which has no response code and no argument field.
 */
public final class NoArgumentCommand2 extends BaseReply {

    /**
     * Static initialisers run in textual order, but decodeString and decodeChars are static
     * methods with no static state, so calling them here is valid.
     */
    final static String NAME = decodeString(decodeChars(""));

    public NoArgumentCommand2(ConnectionContext owner) {
        super(owner);
    }

    /**
     * @return reply's name.
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * @return reply's parameters.
     */
    @Override
    public String getParametersString() {
        // Always empty, because this reply carries no fields.
        return "";
    }

    /**
     * @param handler reply's event handler responsible for handling this reply.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoArgumentCommand2Handler) handler).handleNoArgumentCommand2(this);
    }

    /**
     * A one-character input gets an extra XOR with 0x6b.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6b;
        return chars;
    }

    /**
     * The key cycles with the index modulo 5. For example, index 9 gives 9 % 5 = 4 and the default
     * key 107. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
