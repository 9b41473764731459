/*
 * A command event carrying an upper-cased name and a value, dispatched to a ScopedCommandVisitor.
 * The name is checked with Assert.isValidString and the value with Assert.notNull before they are
 * stored. The event's own name and the separators in its parameter text are fixed strings decoded
 * at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ScopedCommand extends BaseReply {

    public static final String EMPTY_FIRST = "";
    public static final String EMPTY_SECOND = "";
    public static final String EMPTY_THIRD = "";
    public static final String EMPTY_FOURTH = "";

    private final String upperName;
    private final String value;

    /**
     * Element 0 is returned by getName; element 2 precedes the upper-cased name, and element 1
     * separates it from the value in getParametersString.
     */
    private static final String[] encodedStrings = {com.elrorio.inet.ftp.ScopedCommand.decodeString(com.elrorio.inet.ftp.ScopedCommand.xorChars("")), com.elrorio.inet.ftp.ScopedCommand.decodeString(com.elrorio.inet.ftp.ScopedCommand.xorChars("")), com.elrorio.inet.ftp.ScopedCommand.decodeString(com.elrorio.inet.ftp.ScopedCommand.xorChars(""))};

    public ScopedCommand(ConnectionContext context, String name, String value) {
        super(context);
        Assert.isValidString(name);
        // toUpperCase without arguments uses the JVM default locale, so the stored name for
        // letters such as i can differ between locales.
        upperName = name.toUpperCase();
        Assert.notNull(value);
        this.value = value;
    }

    public String getUpperName() {
        return upperName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return com.elrorio.inet.ftp.ScopedCommand.encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // For name "mode" and value "x", the text is element 2, "MODE", element 1, then "x"; the
        // value keeps its original case.
        return com.elrorio.inet.ftp.ScopedCommand.encodedStrings[2] + upperName + com.elrorio.inet.ftp.ScopedCommand.encodedStrings[1] + value;
    }

    /**
     * The handler must implement ScopedCommandVisitor; any other handler makes the cast fail with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ScopedCommandVisitor) handler).visit(this);
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0, length = buffer.length; i < length; i++) {
            char c = buffer[i];
            char actual = 0;
            switch (i % 5) {
                case 0:
                    actual = ' ';
                    break;

                case 1:
                    actual = 'H';
                    break;

                case 2:
                    actual = '[';
                    break;

                case 3:
                    actual = '8';
                    break;
                default:
                    actual = 's';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
