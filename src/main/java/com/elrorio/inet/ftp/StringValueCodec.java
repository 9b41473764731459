/*
 * Converts a StringArgCommand2 to and from a line made of the verb and one argument, separated by
 * TEXTS[0]. getReplyClass binds the codec to that command class, and isMultiline reports a
 * single-line form. read yields null when the leading token does not match the verb.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringValueCodec implements ReplyCodec {

    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public String getName() {
        return TEXTS[1];
    }

    public Class getReplyClass() {
        return StringArgCommand2.class;
    }

    public String getCommand() {
        return TEXTS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        StringArgCommand2 command = (StringArgCommand2) baseReply;
        // The verb goes out with the last flag false and the argument with it true, matching the
        // read order.
        CommandIo.writeToken(getName(), TEXTS[0], false, false, outputStream);
        CommandIo.writeToken(command.getArgument(), TEXTS[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        String value = CommandIo.readToken(inputStream, false, TEXTS[0]);
        // The match ignores case, so a mixed-case verb still selects this codec.
        if (!value.equalsIgnoreCase(getName())) {
            return null;
        }

        // The same variable is reused: after the verb has been checked, it holds the argument,
        // which is read with the second parameter set to true.
        value = CommandIo.readToken(inputStream, true, TEXTS[0]);
        return new StringArgCommand2(connectionContext, value);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Applied only to one-character arrays. Combined with decode's index-0 key of 70, the
            // overall XOR is 0x46 ^ 0x61 = 0x27.
            chars[0] ^= 0x61;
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
            // Example: index 3 selects key 69, and index 8 (8 % 5 = 3) selects it again.
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 97;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }

}
