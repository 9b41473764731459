package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgumentCommandCodec implements ReplyCodec {

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public String getName() {
        return strings[2];
    }

    public Class getReplyClass() {
        return ArgumentCommand3.class;
    }

    public String getCommand() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream out) throws IOException {
        ArgumentCommand3 command = (ArgumentCommand3)baseReply;
        CommandIo.writeToken(getName(), strings[0], false, false, out);
        CommandIo.writeToken(command.getArgument(), strings[0], false, true, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String commandType = CommandIo.readToken(in, false, strings[0]);
        if (!commandType.equalsIgnoreCase(getName())) return null;
        String commandValue = CommandIo.readToken(in, true, strings[0]);
        return new ArgumentCommand3(context, commandValue);
    }




    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 62;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 95 : (i % 5 == 1) ? 37 : (i % 5 == 2) ? 127 : (i % 5 == 3) ? 119 : 62;
        }
        return new String(chars).intern();
    }
}
