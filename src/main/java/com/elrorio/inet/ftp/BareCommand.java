/*
 * Represents a command that carries no parameters and is passed to a BareCommandHandler visitor.
 * Its name is a static string built once at class load: toKeyChars turns the source text into a
 * char array, and xorDecode XORs each char with a five-value repeating key.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class BareCommand extends BaseReply {

    public BareCommand(ConnectionContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public String getParametersString() {
        // There is no parameter text after the name, so this returns a fixed empty value.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    protected void accept(EventHandler visitor) {
        ((BareCommandHandler) visitor).onBareCommand(this);
    }

    /**
     * Returns the name of this reply.
     */
    public String getName() {
        return commandName;
    }



    /**
     * Returns a new char array from toCharArray. A one-char input is XORed once with 0x59 before
     * xorDecode runs. Empty and longer inputs are not changed here.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x59;
        return ca;
    }
    /**
     * Changes the array in place: each char is XORed with a key picked by its index modulo 5, so
     * keys repeat every five chars (index 6 uses the index-1 key 0x57). The result is interned, so
     * equal results share one String instance.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x7e;
                    break;
                case 1:
                    magicNum = 0x57;
                    break;
                case 2:
                    magicNum = 0x4b;
                    break;
                case 3:
                    magicNum = 0x17;
                    break;
                default:
                    magicNum = 0x59;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }

    /**
     * Runs during static initialization. The helpers above are static methods, so calling them
     * here does not depend on field order.
     */
    private static final String commandName = xorDecode(toKeyChars(""));
}
