/*
 * A command event with no parameters whose name is a fixed string decoded once at class load;
 * accept routes it to a NoopCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

public final class NoopCommand extends BaseReply {

    /**
     * Built once during class initialization and shared by every instance.
     */
    private static final String encodedStrings = decodeString(xorChars(""));

    public NoopCommand(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return encodedStrings;
    }

    @Override
    public String getParametersString() {
        // The parameter text is always empty because the command carries no arguments.
        return "";
    }

    /**
     * The handler must be a NoopCommandHandler; any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoopCommandHandler) handler).handleNoop(this);
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        // Rewrites the given array in place before wrapping it, so each call needs its own array,
        // which xorChars supplies.
        char[] buffer = chars;
        for (int i = 0, length = buffer.length; i < length; i++) {
            char c = buffer[i];
            char actual = 0;
            switch (i % 5) {
                case 0:
                    actual = '\u0015';
                    break;

                case 1:
                    actual = '5';
                    break;

                case 2:
                    actual = '5';
                    break;

                case 3:
                    actual = '\u001D';
                    break;
                default:
                    actual = 'j';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
