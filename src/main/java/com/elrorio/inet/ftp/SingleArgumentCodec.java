/*
 * Codec for ValueCommand2: the command name followed by one value token. write emits the name and
 * then the value with strings[0] as the delimiter. read checks the first token against the name,
 * ignoring case; it returns null on a mismatch, otherwise it reads the value and wraps it with the
 * given context. Replies are always single-line.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleArgumentCodec implements ReplyCodec {
    /**
     * Index 0 is the token delimiter, index 1 is returned by getCommand, and index 2 is the name
     * returned by getName.
     */
    private static final String[] strings;

    /**
     * A one-character input gets an extra XOR with 0x38.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x38;
        return chars;
    }

    /**
     * The key is chosen by index modulo 5. For example, index 5 gives 5 % 5 = 0 and key 84. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Assigned at class load, so getName and the delimiter are ready before any read or write
        // call.
        String[] strs = new String[3];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strs[2] = decodeString(decodeChars(""));
        strings = strs;
    }
    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getReplyClass() {
        return ValueCommand2.class;
    }

    @Override
    public String getCommand() {
        return strings[1];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(BaseReply reply, OutputStream outputStream) throws IOException {
        ValueCommand2 valueCommand = (ValueCommand2) reply;
        CommandIo.writeToken(getName(), strings[0], false, false, outputStream);
        // The value token differs from the name token only in the final flag, which is true here,
        // the same flag used when reading the value back.
        CommandIo.writeToken(valueCommand.getValue(), strings[0], false, true, outputStream);
    }

    @Override
    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        String command = CommandIo.readToken(inputStream, false, strings[0]);
        // A null result tells the caller the stream holds another command; the match ignores case.
        if (!command.equalsIgnoreCase(getName()))
            return null;
        String val = CommandIo.readToken(inputStream, true, strings[0]);
        // The value is passed through as read, without any check here.
        return new ValueCommand2(connectionContext, val);
    }
}
