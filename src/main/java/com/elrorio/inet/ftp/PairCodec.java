/*
 * Converts a ScopedCommand to and from a three-token line: the verb, the upper name and the value,
 * separated by TEXTS[0]. write emits the tokens in the same order that read consumes them. A verb
 * mismatch makes read return null.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairCodec implements ReplyCodec {

    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public String getName() {
        return TEXTS[1];
    }

    public Class getReplyClass() {
        return ScopedCommand.class;
    }

    public String getCommand() {
        return TEXTS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply baseReply, OutputStream outputStream) throws IOException {
        ScopedCommand command = (ScopedCommand) baseReply;
        // The verb is written with a false last flag and both operands with true, which matches
        // the order read expects.
        CommandIo.writeToken(getName(), TEXTS[0], false, false, outputStream);
        CommandIo.writeToken(command.getUpperName(), TEXTS[0], false, true, outputStream);
        CommandIo.writeToken(command.getValue(), TEXTS[0], false, true, outputStream);
    }

    public BaseReply read(ConnectionContext connectionContext, InputStream inputStream) throws IOException {
        // The verb match ignores case, because equalsIgnoreCase is used.
        String value = CommandIo.readToken(inputStream, false, TEXTS[0]);
        if (!value.equalsIgnoreCase(getName())) {
            return null;
        }

        // The upper token goes to the constructor as read, even when it is null. Only the lower
        // token gets a "" default.
        String upper = CommandIo.readToken(inputStream, false, TEXTS[0]);
        String lower = CommandIo.readToken(inputStream, false, TEXTS[0]);

        // For example, if only the verb and one operand are present, lower is null and the command
        // is built with "" as its value.
        return new ScopedCommand(connectionContext, upper, lower != null ? lower : "");
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Single-character arrays only. Combined with decode's index-0 key of 96, the overall
            // XOR is 0x60 ^ 0x3b = 0x5B.
            chars[0] ^= 0x3b;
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
            // Example: index 2 selects key 22, and index 7 (7 % 5 = 2) selects it again.
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 59;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }

}
