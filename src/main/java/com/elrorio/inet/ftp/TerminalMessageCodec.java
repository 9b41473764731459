/*
 * Handles NoParametersEntry replies, which consist of the name token alone. write asserts that the
 * reply's exact class equals getReplyClass and then writes only the name. read returns a new
 * NoParametersEntry when the first token matches the name, ignoring case, and null otherwise. A
 * four-entry table built at class load supplies the assertion message, the separator, the name and
 * the command. isMultiline reports true.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TerminalMessageCodec implements ReplyCodec {
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getReplyClass() {
        return NoParametersEntry.class;
    }

    @Override
    public String getCommand() {
        return strings[3];
    }

    @Override
    public boolean isMultiline() {
        return true;
    }

    @Override
    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Comparing with getClass rather than instanceof means only an exact NoParametersEntry
        // passes; subclass instances fail the assertion.
        Assert.areEqual(reply.getClass(), getReplyClass(), strings[0]);
        CommandIo.writeToken(getName(), strings[1],false,false, out);
    }

	@Override
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        if (!(CommandIo.readToken(in, false, strings[1]).equalsIgnoreCase(getName()))) {
            return null;
        }
        // Nothing after the name is read from the stream.
        return new NoParametersEntry(context);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x0042);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x0006 : (i % 5 == 1 ? 0x003d : (i % 5 == 2 ? 0x005a : (i % 5 == 3 ? 0x0001 : 0x0042)))));
        }
        return new String(chars).intern();
    }
}
