/*
 * Reads and writes a DatedPathEntry as three tokens in a fixed order: this codec's name, the
 * formatted date, then the path. write takes the date from DatedPathEntry.formatDate and sends
 * each token through CommandIo.writeToken, using the separator in strings[0]. read takes tokens
 * back through CommandIo.readToken in the same order and returns null as soon as the first token
 * fails to match getName. The date text is parsed against two patterns in turn before the entry is
 * built.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedEntryFormat implements ReplyCodec {

    /**
     * Built once when the class loads. Going by how the methods use them, index 0 is the token
     * separator for both read and write, 1 is the fallback date pattern, 2 is the primary date
     * pattern, 3 is the command and 4 is the name.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer is the same array the caller passed in, so decoding overwrites that array's
        // characters in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 31);
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ '7');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 'x');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 'L');
                    break;
                default:
                    target[index] = (char) (target[index] ^ 'N');
                    break;
            }
        }
        // intern returns the pooled instance, so equal constants decoded anywhere in the program
        // share one String object.
        return new String(buffer).intern();
    }

    public Class getReplyClass() {
        return DatedPathEntry.class;
    }

    public String getName() {
        return strings[4];
    }

    public String getCommand() {
        return strings[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        DatedPathEntry entry = (DatedPathEntry) baseReply;
        // Tokens must go out in the same order that read consumes them: name, date, path. Only the
        // name token has the fourth flag set to false.
        CommandIo.writeToken(getName(), strings[0], false, false, outputStream);
        CommandIo.writeToken(entry.formatDate(), strings[0], false, true, outputStream);
        CommandIo.writeToken(entry.getPath(), strings[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        // The comparison ignores case. A first token that doesn't match produces a null result
        // rather than an exception.
        if (!CommandIo.readToken(inputStream, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        Date date = parseDate(CommandIo.readToken(inputStream, false, strings[0]));
        // Only the final token is read with the second flag set to true. NameEntryFormat,
        // OptionalPathEntryFormat and PathEntryFormat read their final token the same way.
        String path = CommandIo.readToken(inputStream, true, strings[0]);
        return new DatedPathEntry(connectionContext, date, path);
    }

    // Tries the primary date pattern first, then the fallback pattern
    private Date parseDate(String text) throws IOException {
        try {
            // A new SimpleDateFormat is created on every call because SimpleDateFormat keeps
            // mutable state and isn't thread-safe. strings[2] is tried before strings[1].
            return new SimpleDateFormat(strings[2]).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(strings[1]).parse(text);
            } catch (ParseException e2) {
                // If neither pattern matches the text, this method returns null.
                return null;
            }
        }
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        // A one-character array is XORed here with the key that decode applies at positions where
        // i % 5 is 4, and decode then XORs it again with its position-0 key.
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 'N');
        }
        return charArray;
    }
}
