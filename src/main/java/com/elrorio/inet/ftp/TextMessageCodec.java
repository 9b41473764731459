/*
 * Uses the same two-token layout as StringMessageCodec, but for ReplyEvent and as a single-line
 * reply. write emits the name and the event text, and read rebuilds a ReplyEvent when the first
 * token matches the name, ignoring case; otherwise it returns null without reading the text.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements ReplyCodec {

    private static final String[] strings;
    static {
        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public String getName() {
        return strings[0];
    }

    public Class getReplyClass() {
        return ReplyEvent.class;
    }

    public String getCommand() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Unchecked cast: any other reply class throws ClassCastException.
        ReplyEvent event = (ReplyEvent)reply;

        CommandIo.writeToken(getName(), strings[1], false, false, out);
        // The text token sets the last flag and the name token does not; read mirrors this by
        // reading the text with true.
        CommandIo.writeToken(event.getText(), strings[1], false, true, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String name = CommandIo.readToken(in, false, strings[1]);
        if (!name.equalsIgnoreCase(getName())) return null;

        String text = CommandIo.readToken(in, true, strings[1]);

        // ReplyEvent rejects only null, so an empty message still yields a reply.
        return new ReplyEvent(context, text);
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR.
        if (result.length == 1) result[0] ^= 9;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, and the result is interned.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 10;
                    break;

                case 1:
                    key = 96;
                    break;

                case 2:
                    key = 118;
                    break;

                case 3:
                    key = 84;
                    break;

                default:
                    key = 9;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
