/*
 * Codec that maps a ValueCommand3 to two tokens, the name and then the value, and back again. Both
 * directions pass strings[1] to CommandIo with each token. read returns null when the first token
 * is not this codec's name, ignoring case. Otherwise it reads the value token and hands it to
 * ValueCommand3, whose constructor checks it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ValueCommandCodec2 implements ReplyCodec {

    /**
     * Index 0 is the name, index 1 is the extra string passed with every token, and index 2 is
     * returned by getCommand.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getReplyClass() {
        return ValueCommand3.class;
    }

    public String getCommand() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        // Any other reply type makes this cast throw a ClassCastException before anything is
        // written.
        ValueCommand3 command = (ValueCommand3) reply;
        CommandIo.writeToken(getName(), strings[1],
                false, false, os);
        // The value token is written with its last flag true, unlike the name token, and both use
        // the same strings[1] argument.
        CommandIo.writeToken(command.getValue(),
                strings[1],
                false, true, os);
    }

    public BaseReply read(ConnectionContext ctx,
            InputStream is) throws IOException {
        if (!(CommandIo.readToken(is, false,
                strings[1]).equalsIgnoreCase(getName()))) {
            // Null tells the caller that this codec does not match the name token.
            return null;
        }

        // The argument token is read with the flag set to true, unlike the name read above.
        String arg = CommandIo.readToken(is, true,
                strings[1]);
        ValueCommand3 reply = new ValueCommand3(ctx,
                arg);
        return reply;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 73;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            // Index 2 gives 2 % 5 = 2, so that char is XORed with '\\'.
            chars[i] ^= (char) (i % 5)
                    == 2 ? '\\'
                    : (char) (i % 5)
                    == 3 ? '\035'
                    : (char) (i % 5)
                    == 4 ? 'I'
                    : (char) (i % 5)
                    == 0 ? 'A'
                    : (char) (i % 5)
                    == 1 ? '\030'
                    : 'ˆ';
        }
        return (new String(chars)).intern();
    }

}
