/*
 * Reads and writes ArgumentCommand2 replies as a name token followed by one argument token. write
 * emits the name and then the command's argument through CommandIo. read compares the first token
 * with the name, ignoring case, and returns null on a mismatch; otherwise it takes the next token
 * as the argument. The name, the command and the separator come from a three-entry table that is
 * built once at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec implements ReplyCodec {
    private static final String[] strings;

    static {
        {
            strings = new String[]{(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))),(unscrambleString(scrambleChars(""))) };
        }
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public Class getReplyClass() {
        return ArgumentCommand2.class;
    }

    @Override
    public String getCommand() {
        return strings[1];
    }

    @Override
    public boolean isMultiline() {
        return true;
    }

    @Override
    public void write(BaseReply reply, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any reply other than ArgumentCommand2, the type
        // that getReplyClass reports.
        ArgumentCommand2 command = (ArgumentCommand2)reply;
        // The two writes differ only in the fourth flag: false for the name token and true for the
        // argument token.
        CommandIo.writeToken(getName(), strings[0],false,false, out);
        CommandIo.writeToken(command.getArgument(), strings[0],false,true, out);
    }

	@Override
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        // A null first token makes this call throw NullPointerException rather than return null.
        if (!(CommandIo.readToken(in, false, strings[0]).equalsIgnoreCase(getName()))) {
            return null;
        }
        // The second flag is true here but false for the name read, and this read depends on the
        // name token having been consumed first.
        String argument = CommandIo.readToken(in, true, strings[0]);
        return new ArgumentCommand2(context, argument);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x0059);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x0008 : (i % 5 == 1 ? 0x0064 : (i % 5 == 2 ? 0x0071 : (i % 5 == 3 ? 0x0023 : 0x0059)))));
        }
        return new String(chars).intern();
    }
}
