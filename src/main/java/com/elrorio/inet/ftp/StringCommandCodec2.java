package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec2 implements ReplyCodec {

    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getReplyClass() {
        return ValueArgCommand.class;
    }

    public String getCommand() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        ValueArgCommand command = (ValueArgCommand) reply;
        CommandIo.writeToken(getName(), strings[0],
                false, false, os);
        CommandIo.writeToken(command.getArgument(),
                strings[0],
                false, true, os);
    }

    public BaseReply read(ConnectionContext ctx,
            InputStream is) throws IOException {
        if (!(CommandIo.readToken(is, false,
                strings[0]).equalsIgnoreCase(getName()))) {
            return null;
        }

        String arg = CommandIo.readToken(is, true,
                strings[0]);
        ValueArgCommand reply = new ValueArgCommand(ctx,
                arg);
        return reply;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            chars[i] ^= (char) (i % 5)
                    == 2 ? '\n'
                    : (char) (i % 5)
                    == 3 ? 'B'
                    : (char) (i % 5)
                    == 4 ? '\u0005'
                    : (char) (i % 5)
                    == 0 ? '\u0003'
                    : (char) (i % 5)
                    == 1 ? '\u0015'
                    : 'r';
        }
        return (new String(chars)).intern();
    }

}
