package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RestartOffsetCommand extends BaseReply {

    private final long offset;

    private static final String[] encodedStrings = {com.elrorio.inet.ftp.RestartOffsetCommand.decodeString(com.elrorio.inet.ftp.RestartOffsetCommand.xorChars("")), com.elrorio.inet.ftp.RestartOffsetCommand.decodeString(com.elrorio.inet.ftp.RestartOffsetCommand.xorChars("")), com.elrorio.inet.ftp.RestartOffsetCommand.decodeString(com.elrorio.inet.ftp.RestartOffsetCommand.xorChars(""))};

    public RestartOffsetCommand(ConnectionContext context, long value) {
        super(context);
        Assert.greaterOrEqual(value, 0L, com.elrorio.inet.ftp.RestartOffsetCommand.encodedStrings[2]);
        offset = value;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public String getName() {
        return com.elrorio.inet.ftp.RestartOffsetCommand.encodedStrings[1];
    }

    @Override
    public String getParametersString() {
        return com.elrorio.inet.ftp.RestartOffsetCommand.encodedStrings[0] + offset;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RestartOffsetCommandHandler) handler).handleRestartOffset(this);
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 6;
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
                    actual = '\u0006';
                    break;

                case 1:
                    actual = 'D';
                    break;

                case 2:
                    actual = '/';
                    break;

                case 3:
                    actual = '\u001E';
                    break;
                default:
                    actual = '\u0006';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
