/*
 * Handles NoArgumentCommand replies, which consist of the name token alone. write first asserts
 * that the reply's exact class equals getReplyClass and then writes only the name. read returns a
 * new NoArgumentCommand when the first token matches the name, ignoring case, and null otherwise.
 * A four-entry table built at class load supplies the name, the separator, the assertion message
 * and the command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerMessageCodec implements ReplyCodec {
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Class getReplyClass() {
        return NoArgumentCommand.class;
    }

    @Override
    public String getCommand() {
        return strings[3];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Comparing with getClass rather than instanceof means only an exact NoArgumentCommand
        // passes; subclass instances fail the assertion.
        Assert.areEqual(reply.getClass(), getReplyClass(), strings[2]);
        CommandIo.writeToken(getName(), strings[1],false,false, out);
    }

	@Override
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        if (!(CommandIo.readToken(in, false, strings[1]).equalsIgnoreCase(getName()))) {
            return null;
        }
        // Nothing after the name is read from the stream, so any further tokens are left for the
        // caller.
        return new NoArgumentCommand(context);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x000f);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x005b : (i % 5 == 1 ? 0x006a : (i % 5 == 2 ? 0x0025 : (i % 5 == 3 ? 0x0022 : 0x000f)))));
        }
        return new String(chars).intern();
    }
}
