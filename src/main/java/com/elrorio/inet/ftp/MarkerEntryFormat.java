/*
 * Encodes and decodes NoArgumentCommandTwo, a reply that puts nothing on the wire except its name.
 * write first checks that the reply's runtime class is exactly getReplyClass, then emits the name
 * token with separator strings[1]. read compares the first token against getName, ignoring case.
 * On a match it builds a new NoArgumentCommandTwo with the given connection context; otherwise it
 * returns null.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerEntryFormat implements ReplyCodec {

    /**
     * Index 0 is the name, 1 the separator for both directions, 2 the command, and 3 the message
     * Assert reports when write receives the wrong class.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer aliases the input array, so the decoded characters replace the originals.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 112);
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 18);
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 43);
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 60);
                    break;
                default:
                    target[index] = (char) (target[index] ^ 109);
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public Class getReplyClass() {
        return NoArgumentCommandTwo.class;
    }

    public String getName() {
        return strings[0];
    }

    public String getCommand() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        // This compares exact classes rather than casting, so an instance of any other class,
        // including a subclass, fails here before anything is written.
        Assert.areEqual(baseReply.getClass(), getReplyClass(), strings[3]);
        CommandIo.writeToken(getName(), strings[1], false, false, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        // Case is ignored, so a name token that differs only in letter case still matches.
        if (!CommandIo.readToken(inputStream, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }
        // No further tokens are read because this reply carries no parameters.
        return new NoArgumentCommandTwo(connectionContext);
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // This pre-XOR for single characters uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ 109);
        }
        return charArray;
    }
}
