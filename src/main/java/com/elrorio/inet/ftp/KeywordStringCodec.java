/*
 * Codec that writes and reads a StringArgEvent as two tokens, a command name followed by one
 * argument. write sends the name and then the argument through CommandIo, using strings[2] as the
 * delimiter. read reads the first token and, only when it equals the name ignoring case, reads the
 * argument and builds the event; otherwise it returns null. Replies are always single-line.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class KeywordStringCodec implements ReplyCodec {
    /**
     * Index 0 is returned by getCommand, index 1 by getName, and index 2 is the token delimiter
     * used by both write and read.
     */
    private static final String[] strings;

    /**
     * A one-character input gets an extra XOR with 0x2b.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x2b;
        return chars;
    }

    /**
     * The key is chosen by index modulo 5. For example, index 8 gives 8 % 5 = 3 and key 16. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Filled at class load, before any codec method can read the table.
        String[] strs = new String[3];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strs[2] = decodeString(decodeChars(""));
        strings = strs;
    }
    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Class getReplyClass() {
        return StringArgEvent.class;
    }

    @Override
    public String getCommand() {
        return strings[0];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(BaseReply reply, OutputStream outputStream) throws IOException {
        StringArgEvent stringArgEvent = (StringArgEvent) reply;
        // The name token and the argument token use the same delimiter and differ only in the
        // final flag passed to writeToken.
        CommandIo.writeToken(getName(), strings[2], false, false, outputStream);
        CommandIo.writeToken(stringArgEvent.getArgument(), strings[2], false, true, outputStream);
    }

    @Override
    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        String command = CommandIo.readToken(inputStream, false, strings[2]);
        // A null return signals that the stream holds a different command; the comparison ignores
        // case, so a differently cased name still matches.
        if (!command.equalsIgnoreCase(getName()))
            return null;
        // The second token is read with the flag set to true, mirroring the flag used when the
        // argument is written.
        String arg = CommandIo.readToken(inputStream, true, strings[2]);
        return new StringArgEvent(connectionContext, arg);
    }
}
