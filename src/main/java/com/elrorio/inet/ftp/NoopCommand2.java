/*
 * Represents a command with no parameters whose name is fixed once at class load; it is dispatched
 * to CommandEventHandler.onNoopCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class NoopCommand2 extends BaseReply {

    /**
     * Computed once per class by decodeString and interned, so all instances return the same
     * string.
     */
    private static final String name = decodeString(decodeChars(""));

    public NoopCommand2(ConnectionContext context) {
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
     * The handler must implement CommandEventHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((CommandEventHandler) eventHandler).onNoopCommand(this);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 16;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 33 : (i % 5 == 1) ? 39 : (i % 5 == 2) ? 29 : (i % 5 == 3) ? 86 : 16;
        }
        return new String(chars).intern();
    }
}
