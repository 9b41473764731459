/*
 * Encodes and decodes a single-line reply that carries nothing but its name: write emits the name
 * as one token, and read turns a matching name token into an EmptyArgCommand2. The name, command,
 * assertion message and extra token argument all come from the strings table, which the static
 * initializer fills before any method can run.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec implements ReplyCodec {

    private static final String[] strings;
    static {
        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public String getName() {
        return strings[0];
    }

    public Class getReplyClass() {
        return EmptyArgCommand2.class;
    }

    public String getCommand() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Compares classes for equality rather than using instanceof, so a subclass of
        // EmptyArgCommand2 is also rejected with the strings[1] message.
        Assert.areEqual(reply.getClass(), getReplyClass(), strings[1]);

        CommandIo.writeToken(getName(), strings[2], false, false, out);
    }

    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        String name = CommandIo.readToken(in, false, strings[2]);
        // Null tells the caller the input is some other reply; the name match ignores case.
        if (!name.equalsIgnoreCase(getName())) return null;

        return new EmptyArgCommand2(context);
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR; longer ones go to decodeString
        // as they are.
        if (result.length == 1) result[0] ^= 103;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, so the keys repeat every five chars; interning
        // makes equal results share one instance.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 102;
                    break;

                case 1:
                    key = 47;
                    break;

                case 2:
                    key = 42;
                    break;

                case 3:
                    key = 20;
                    break;

                default:
                    key = 103;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
