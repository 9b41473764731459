/*
 * Codec for a command with no argument, mapped to BareCommand. write checks that the reply's
 * runtime class is exactly BareCommand and then emits only the name token. read takes one token
 * and compares it with the name, ignoring case. It builds a BareCommand only when they match.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommandCodec implements ReplyCodec {

    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getReplyClass() {
        return BareCommand.class;
    }

    public String getCommand() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        // The exact classes are compared, so a subclass of BareCommand would not match; strings[3]
        // is the message passed to the check.
        Assert.areEqual(reply.getClass(), getReplyClass(), strings[3]);
        // Only the name token is written, because a BareCommand carries no parameters.
        CommandIo.writeToken(getName(), strings[0], false,
                false, os);
    }

    public BaseReply read(ConnectionContext ctx,
            InputStream is) throws IOException {
        if (!(CommandIo.readToken(is, false,
                strings[0]).equalsIgnoreCase(getName()))) {
            // Null reports a name mismatch to the caller instead of throwing.
            return null;
        }

        return new BareCommand(ctx);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            // Index 3 gives 3 % 5 = 3, so that char is XORed with '\035'.
            chars[i] ^= (char) (i % 5)
                    == 2 ? 'c'
                    : (char) (i % 5)
                    == 3 ? '\035'
                    : (char) (i % 5)
                    == 4 ? '\n'
                    : (char) (i % 5)
                    == 0 ? ':'
                    : (char) (i % 5)
                    == 1 ? 'q'
                    : 'ˇ';
        }
        return (new String(chars)).intern();
    }

}
