/*
 * Command that carries a checked value kept exactly as given. Its parameters text is a prefix
 * built at class load followed by that value, and it is dispatched to
 * SessionEventHandler2.runRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand4 extends BaseReply {

    public static final String OPTION_ONE = "";

    public static final String OPTION_TWO = "";

    public static final String OPTION_THREE = "";

    public static final String OPTION_FOUR = "";

    private final String value;

    /**
     * Index 1 is the name and index 0 is the prefix placed before the value; both are built once
     * per class.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public ValueCommand4(ConnectionContext context, String value) {
        super(context);
        // The value is checked by Assert.isValidString before storage, and unlike UpperCaseCommand
        // its case is not changed.
        Assert.isValidString(value);
        this.value = value;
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
     * The handler must implement SessionEventHandler2, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler2) eventHandler).runRequest(this);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 116;
        return chars;
    }

    /**
     * Each character is XORed with one of five fixed values chosen by its index modulo 5.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 98 : (i % 5 == 1) ? 47 : (i % 5 == 2) ? 48 : (i % 5 == 3) ? 49 : 116;
        }
        return new String(chars).intern();
    }
}
