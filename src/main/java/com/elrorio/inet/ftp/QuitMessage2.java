/*
 * A reply with no parameters: getParametersString returns a zero-length string, and the name is
 * one constant fixed when the class loads. accept casts the handler to QuitMessageHandler, so
 * dispatching to any handler without that interface throws ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class QuitMessage2 extends BaseReply {
    /**
     * The name is computed once at class load and shared by every instance.
     */
    private static final String strings = (unscrambleString(scrambleChars(""))) ;

    public QuitMessage2(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((QuitMessageHandler)handler).visit(this);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x0011);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x0069 : (i % 5 == 1 ? 0x0068 : (i % 5 == 2 ? 0x003d : (i % 5 == 3 ? 0x007f : 0x0011)))));
        }
        return new String(chars).intern();
    }
}
