/*
 * Converts PathCommand3 events to and from a stream as a name token and a path token. write emits
 * the codec name and the request's path through CommandIo. read checks the name without regard to
 * case and returns null for another name; otherwise it wraps the next token in a new PathCommand3.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements ReplyCodec {

    /**
     * Element 0 is the name, element 1 is passed to every CommandIo call, and element 2 is
     * returned by getCommand.
     */
    private static final String[] encodedStrings = {com.elrorio.inet.ftp.TextCodec.decodeString(com.elrorio.inet.ftp.TextCodec.xorChars("")), com.elrorio.inet.ftp.TextCodec.decodeString(com.elrorio.inet.ftp.TextCodec.xorChars("")), com.elrorio.inet.ftp.TextCodec.decodeString(com.elrorio.inet.ftp.TextCodec.xorChars(""))};

    public String getName() {
        return com.elrorio.inet.ftp.TextCodec.encodedStrings[0];
    }

    public Class getReplyClass() {
        return PathCommand3.class;
    }

    public String getCommand() {
        return com.elrorio.inet.ftp.TextCodec.encodedStrings[2];
    }

    public boolean isMultiline() {
        // Reported as multiline, like PortCommandCodec.
        return true;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        PathCommand3 request = (PathCommand3) reply;
        CommandIo.writeToken(getName(), com.elrorio.inet.ftp.TextCodec.encodedStrings[1], false, false, out);
        // The path goes out as a second token after the name, the order read relies on.
        CommandIo.writeToken(request.getPath(), com.elrorio.inet.ftp.TextCodec.encodedStrings[1], false, true, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String s = CommandIo.readToken(in, false, com.elrorio.inet.ftp.TextCodec.encodedStrings[1]);

        // equalsIgnoreCase makes the match ignore case; a non-matching name yields null without
        // consuming the path token.
        if (!s.equalsIgnoreCase(getName())) {
            return null;
        }

        String line = CommandIo.readToken(in, true, com.elrorio.inet.ftp.TextCodec.encodedStrings[1]);
        // A null path token becomes the empty string, so PathCommand3 never receives null from
        // this codec.
        return new PathCommand3(context, line != null ? line : "");
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x58;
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
                    actual = 'v';
                    break;

                case 1:
                    actual = 'q';
                    break;

                case 2:
                    actual = '\u001B';
                    break;

                case 3:
                    actual = 'w';
                    break;
                default:
                    actual = 'X';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }
}
