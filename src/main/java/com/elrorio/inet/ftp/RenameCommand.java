/*
 * A command event carrying a source and a target path, dispatched to a RenameCommandVisitor. Both
 * paths must be non-null and cannot change after construction. getParametersString joins them with
 * two fixed strings decoded at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RenameCommand extends BaseReply {

    private final String fromPath;
    private final String toPath;

    /**
     * Element 0 is the command name; element 2 comes before the source path and element 1 before
     * the target path in the parameter text.
     */
    private static final String[] encodedStrings = {com.elrorio.inet.ftp.RenameCommand.decodeString(com.elrorio.inet.ftp.RenameCommand.xorChars("")), com.elrorio.inet.ftp.RenameCommand.decodeString(com.elrorio.inet.ftp.RenameCommand.xorChars("")), com.elrorio.inet.ftp.RenameCommand.decodeString(com.elrorio.inet.ftp.RenameCommand.xorChars(""))};

    /**
     * The target path comes before the source path in the argument list, the reverse of the field
     * order; passing them the other way round silently exchanges source and target.
     */
    public RenameCommand(ConnectionContext context, String to, String from) {
        super(context);
        Assert.notNull(from);
        fromPath = from;
        Assert.notNull(to);
        toPath = to;
    }

    public RenameCommand(ConnectionContext context, String to) {
        // Without a source path, the source is stored as the empty string, so getFromPath returns
        // empty text rather than null.
        this(context, to, "");
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }

    @Override
    public String getName() {
        return com.elrorio.inet.ftp.RenameCommand.encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // With from "a" and to "b", the result is element 2, then "a", then element 1, then "b".
        return com.elrorio.inet.ftp.RenameCommand.encodedStrings[2] + fromPath + com.elrorio.inet.ftp.RenameCommand.encodedStrings[1] + toPath;
    }

    /**
     * The handler must implement RenameCommandVisitor, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameCommandVisitor) handler).visit(this);
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x1f;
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
                    actual = 'm';
                    break;

                case 1:
                    actual = 'z';
                    break;

                case 2:
                    actual = '$';
                    break;

                case 3:
                    actual = 'J';
                    break;
                default:
                    actual = '\u001F';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
