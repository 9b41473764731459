/*
 * Codec that maps a ValueReplyCommand to a name token and a value token, and back again.
 * strings[1] is passed to CommandIo with each token. read returns null unless the first token
 * matches the name, ignoring case. Otherwise it reads the value token and passes it to
 * ValueReplyCommand, whose constructor checks it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ValueReplyCodec implements ReplyCodec {

    /**
     * Index 2 is the name, index 1 is the string passed with every token, and index 0 is returned
     * by getCommand.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getReplyClass() {
        return ValueReplyCommand.class;
    }

    public String getCommand() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        // A reply of another type makes this cast throw a ClassCastException before any token is
        // written.
        ValueReplyCommand command = (ValueReplyCommand) reply;
        CommandIo.writeToken(getName(), strings[1],
                false, false, os);
        // The value token differs from the name token only in its final flag, which is true here.
        CommandIo.writeToken(command.getValue(),
                strings[1],
                false, true, os);
    }

    public BaseReply read(ConnectionContext ctx,
            InputStream is) throws IOException {
        if (!(CommandIo.readToken(is, false,
                strings[1]).equalsIgnoreCase(getName()))) {
            // Null signals a name mismatch instead of an exception.
            return null;
        }

        // The argument is read with the flag set to true, matching the true flag used when write
        // emits the value.
        String arg = CommandIo.readToken(is, true,
                strings[1]);
        ValueReplyCommand reply = new ValueReplyCommand(ctx,
                arg);
        return reply;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 78;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            // Index 8 gives 8 % 5 = 3, so that char is XORed with '9'.
            chars[i] ^= (char) (i % 5)
                    == 2 ? ':'
                    : (char) (i % 5)
                    == 3 ? '9'
                    : (char) (i % 5)
                    == 4 ? 'N'
                    : (char) (i % 5)
                    == 0 ? '\003'
                    : (char) (i % 5)
                    == 1 ? 'M'
                    : 'ˇ';
        }
        return (new String(chars)).intern();
    }

}
