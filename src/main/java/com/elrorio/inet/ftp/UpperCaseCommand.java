/*
 * Command whose value is checked and then stored in upper case, so getValue and the parameters
 * text both show the converted form. The name and a parameter prefix are built once at class load,
 * and the command is dispatched to TransferEventHandler.onTransfer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseCommand extends BaseReply {

    public static final String OPTION_ONE = "";

    public static final String OPTION_TWO = "";

    private final String value;

    /**
     * In this class index 1 is the name and index 0 is the prefix, which is the reverse of the
     * order PathCommand3 uses.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public UpperCaseCommand(ConnectionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        // toUpperCase without a locale argument follows the JVM default locale, so the stored text
        // depends on that setting.
        this.value = value.toUpperCase();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + value;
    }

    /**
     * The handler must implement TransferEventHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferEventHandler)eventHandler).onTransfer(this);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 127;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 64 : (i % 5 == 1) ? 114 : (i % 5 == 2) ? 2 : (i % 5 == 3) ? 107 : 127;
        }
        return new String(chars).intern();
    }
}
