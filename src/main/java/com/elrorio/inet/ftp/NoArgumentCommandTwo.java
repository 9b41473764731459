/*
 * Parameterless command message. Its name is a static string, its parameters string is always
 * empty, and it dispatches itself to a handler cast to MarkerEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class NoArgumentCommandTwo extends BaseReply {
    /**
     * Computed once when the class loads and shared by all instances.
     */
    private static final String NAME = xorDecode(toXorChars(""));

    public NoArgumentCommandTwo(ConnectionContext session) {
        super(session);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler that is not a MarkerEventHandler causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((MarkerEventHandler) visitor).visit(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a single-char input is XORed with 7 here.
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Key cycles with index % 5, so index 2 uses 105.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 8 : ((decode1 % 5) == 1 ? 52 : ((decode1 % 5) == 2 ? 105 : ((decode1 % 5) == 3 ? 48 : 7)))));
        }
        return new String(chars1).intern();
    }
}
