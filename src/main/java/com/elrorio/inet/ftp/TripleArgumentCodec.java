/*
 * Codec for RenameEvent: three tokens, the name, the from path and the to path. write emits all
 * three with strings[0] as the delimiter. read checks the first token against the name, ignoring
 * case, and returns null on a mismatch. Otherwise it reads the two path tokens and builds the
 * event, replacing a null token with an empty string, so the event never holds a null path.
 * Replies are always single-line.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TripleArgumentCodec implements ReplyCodec {
    /**
     * Index 0 is the delimiter, index 1 is the name returned by getName, and index 2 is returned
     * by getCommand.
     */
    private static final String[] strings;

    /**
     * A one-character input gets an extra XOR with 0x5b.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5b;
        return chars;
    }

    /**
     * The key is chosen by index modulo 5. For example, index 4 gives the default key 91. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, before any codec call.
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
        return RenameEvent.class;
    }

    @Override
    public String getCommand() {
        return strings[2];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(BaseReply reply, OutputStream outputStream) throws IOException {
        RenameEvent renameEvent = (RenameEvent) reply;
        // Unlike the single-argument codecs, every token here, including the name, is written with
        // the last flag set to true.
        CommandIo.writeToken(getName(), strings[0], false, true, outputStream);
        CommandIo.writeToken(renameEvent.getFrom(), strings[0], false, true, outputStream);
        CommandIo.writeToken(renameEvent.getTo(), strings[0], false, true, outputStream);
    }

    @Override
    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        String command = CommandIo.readToken(inputStream, false, strings[0]);
        if (!command.equalsIgnoreCase(getName()))
            return null;
        // The path tokens use the two-argument readToken overload, not the three-argument form
        // used for the name.
        String from = CommandIo.readToken(inputStream, strings[0]);
        String to = CommandIo.readToken(inputStream, strings[0]);
        // A null from either read becomes an empty string, so both fields are always non-null
        // strings.
        return new RenameEvent(connectionContext, from != null ? from : "", to != null ? to : "");
    }
}
