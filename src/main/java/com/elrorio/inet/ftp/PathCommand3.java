/*
 * Command that carries a non-null path. Its name and a parameter prefix are two strings built at
 * class load, and the parameters text is that prefix followed by the path. It is delivered to
 * FtpReplyHandler.onReply.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathCommand3 extends BaseReply {

    private final String path;

    /**
     * Index 0 is returned as the name, and index 1 is the prefix placed before the path.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public PathCommand3(ConnectionContext context, String path) {
        super(context);
        // Because the path cannot be null, getParametersString never appends the text null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + path;
    }

    /**
     * The handler must implement FtpReplyHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FtpReplyHandler)eventHandler).onReply(this);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 38;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 63 : (i % 5 == 1) ? 103 : (i % 5 == 2) ? 20 : (i % 5 == 3) ? 69 : 38;
        }
        return new String(chars).intern();
    }
}
