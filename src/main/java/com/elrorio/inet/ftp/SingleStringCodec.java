/*
 * Converts a SingleStringCommand to and from a two-token line made of the verb and one argument,
 * delimited by TEXTS[0]. getReplyClass binds the codec to that command type. read returns null
 * when the first token does not match the verb.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec implements ReplyCodec {

    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public String getName() {
        return TEXTS[1];
    }

    public Class getReplyClass() {
        return SingleStringCommand.class;
    }

    public String getCommand() {
        return TEXTS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        SingleStringCommand scommand = (SingleStringCommand) baseReply;
        // The verb is written with a false last flag and the argument with true, in the same order
        // read expects them.
        CommandIo.writeToken(getName(), TEXTS[0], false, false, outputStream);
        CommandIo.writeToken(scommand.getArgument(), TEXTS[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        String command = CommandIo.readToken(inputStream, false, TEXTS[0]);
        // The verb comparison ignores case.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }

        // Unlike the verb, the argument is read with the second parameter set to true. The result
        // goes to the command without a null check.
        String arg = CommandIo.readToken(inputStream, true, TEXTS[0]);
        return new SingleStringCommand(connectionContext, arg);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Applied only to single-character arrays. Together with decode's index-0 key of 20,
            // the overall XOR is 0x14 ^ 0x0f = 0x1B.
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // Restores an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = source;
            int position = index;
            char current = target[position];
            int key;
            // Example: index 1 selects key 11, and index 6 (6 % 5 = 1) selects it again.
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 15;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }
}
