/*
 * Represents a command with no parameters that is passed to a ResponseHandler visitor through
 * handleResponse. Its name is a static string built at class load: toKeyChars makes a fresh char
 * array, and xorDecode XORs each char with a five-value repeating key.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class EmptyArgCommand2 extends BaseReply {

    public EmptyArgCommand2(ConnectionContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public String getParametersString() {
        // The command takes no parameters, so nothing follows the name.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler visitor) {
        ((ResponseHandler) visitor).handleResponse(this);
    }

    /**
     * Returns the name of this reply.
     */
    public String getName() {
        return commandName;
    }


    /**
     * Gives a fresh array from toCharArray. Only a one-char input gets an extra XOR with 0x67
     * before xorDecode.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x67;
        return ca;
    }
    /**
     * XORs each char in place with the key for its index modulo 5, so index 7 reuses the index-2
     * key 0x27. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x75;
                    break;
                case 1:
                    magicNum = 0x71;
                    break;
                case 2:
                    magicNum = 0x27;
                    break;
                case 3:
                    magicNum = 0x1a;
                    break;
                default:
                    magicNum = 0x67;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }

    /**
     * Computed once when the class is initialized and returned by every getName call.
     */
    private static final String commandName = xorDecode(toKeyChars(""));

}
