package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCodec2 implements ReplyCodec {

    private static final String[] encodedStrings = {com.elrorio.inet.ftp.LongCodec2.decodeString(com.elrorio.inet.ftp.LongCodec2.xorChars("")), com.elrorio.inet.ftp.LongCodec2.decodeString(com.elrorio.inet.ftp.LongCodec2.xorChars("")), com.elrorio.inet.ftp.LongCodec2.decodeString(com.elrorio.inet.ftp.LongCodec2.xorChars(""))};

    public String getName() {
        return com.elrorio.inet.ftp.LongCodec2.encodedStrings[0];
    }

    public Class getReplyClass() {
        return NumericItem.class;
    }

    public String getCommand() {
        return com.elrorio.inet.ftp.LongCodec2.encodedStrings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        NumericItem value = (NumericItem) reply;

        CommandIo.writeToken(getName(), com.elrorio.inet.ftp.LongCodec2.encodedStrings[1], false, false, out);
        CommandIo.writeToken(Long.toString(value.getValue()), com.elrorio.inet.ftp.LongCodec2.encodedStrings[1], false, true, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String command = CommandIo.readToken(in, false, com.elrorio.inet.ftp.LongCodec2.encodedStrings[1]);

        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }

        long value = Long.parseLong(CommandIo.readToken(in, true, com.elrorio.inet.ftp.LongCodec2.encodedStrings[1]));

        return new NumericItem(context, value);
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (char) ('p' ^ 'r');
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
                    actual = '\u000E';
                    break;

                case 1:
                    actual = ',';
                    break;

                case 2:
                    actual = '6';
                    break;

                case 3:
                    actual = 'P';
                    break;
                default:
                    actual = '\u0002';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
