/*
 * Encodes and decodes PathArgCommand as a name token followed by one argument token, with
 * strings[1] as the separator both ways. write casts the reply and emits getName and then
 * command.getArgument(). read checks the first token against getName, ignoring case, and builds a
 * PathArgCommand from the next token. It returns null when the name doesn't match.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathEntryFormat implements ReplyCodec {

    /**
     * Index 0 is the command, 1 the separator for read and write, and 2 the name.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer aliases chars, so the caller's array holds the decoded characters afterwards.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 9);
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 'Y');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 'e');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ '#');
                    break;
                default:
                    target[index] = (char) (target[index] ^ ')');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public Class getReplyClass() {
        return PathArgCommand.class;
    }

    public String getName() {
        return strings[2];
    }

    public String getCommand() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        // Any reply that isn't a PathArgCommand causes a ClassCastException here.
        PathArgCommand command = (PathArgCommand) baseReply;
        CommandIo.writeToken(getName(), strings[1], false, false, outputStream);
        CommandIo.writeToken(command.getArgument(), strings[1], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        if (!CommandIo.readToken(inputStream, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }
        // The argument is passed through exactly as read; no empty-path substitution is made,
        // unlike in OptionalPathEntryFormat.read.
        return new PathArgCommand(connectionContext, CommandIo.readToken(inputStream, true, strings[1]));
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // For one-character input, this XOR uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ ')');
        }
        return charArray;
    }
}
