/*
 * Represents a command with no parameters whose fixed name is computed once at class load; it is
 * dispatched to TransferEventHandler2.onClearCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class ClearCommand extends BaseReply {

    /**
     * Built once per class by decodeString from its input, then interned so every instance shares
     * it.
     */
    private static final String name = decodeString(decodeChars(""));

    public ClearCommand(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must implement TransferEventHandler2, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferEventHandler2) eventHandler).onClearCommand(this);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 58;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 125 : (i % 5 == 1) ? 109 : (i % 5 == 2) ? 42 : (i % 5 == 3) ? 63 : 58;
        }
        return new String(chars).intern();
    }
}
