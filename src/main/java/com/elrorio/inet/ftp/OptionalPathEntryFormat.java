/*
 * Encodes and decodes a PathEntry whose path token may be absent when reading. write emits the
 * name and then the path, using separator strings[0]. read checks the first token against getName,
 * ignoring case, reads the path, and replaces a null path with "" before constructing the entry.
 * Of the codecs in this package, this is the only one whose isMultiline returns false.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalPathEntryFormat implements ReplyCodec {

    /**
     * Index 0 is the separator used in both directions, 1 the name, and 2 the command.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer is the caller's array, so the XOR results overwrite it in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 'h');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 127);
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ '3');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 'p');
                    break;
                default:
                    target[index] = (char) (target[index] ^ 'g');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public Class getReplyClass() {
        return PathEntry.class;
    }

    public String getName() {
        return strings[1];
    }

    public String getCommand() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        // A reply of any other class causes a ClassCastException here.
        PathEntry entry = (PathEntry) baseReply;
        CommandIo.writeToken(getName(), strings[0], false, false, outputStream);
        CommandIo.writeToken(entry.getPath(), strings[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        if (!CommandIo.readToken(inputStream, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        String path = CommandIo.readToken(inputStream, true, strings[0]);
        // The PathEntry constructor asserts the path is non-null, so a missing path token becomes
        // an empty path here instead of making construction fail.
        return new PathEntry(connectionContext, path != null ? path : "");
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // For one-character input, this XOR uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ 'g');
        }
        return charArray;
    }
}
