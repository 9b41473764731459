/*
 * Reads and writes EntryArgCommand replies as a name token followed by one token that holds an
 * Entry2 rendered by HostPortCodec. write formats the entry with HostPortCodec.format, and read
 * parses the token back with HostPortCodec.parse, so the two must stay inverses for a round trip
 * to work. read returns null when the first token does not match the name, ignoring case.
 * isMultiline reports false.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileDataCodec implements ReplyCodec {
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
        return EntryArgCommand.class;
    }

    @Override
    public String getCommand() {
        return strings[0];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(BaseReply reply, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any reply other than EntryArgCommand.
        EntryArgCommand command = (EntryArgCommand)reply;
        CommandIo.writeToken(getName(), strings[1],false,false, out);
        // The fourth flag is true for this trailing entry token, as for the argument token in the
        // other codecs.
        CommandIo.writeToken(HostPortCodec.format(command.getEntry()), strings[1],false,true, out);
    }

	@Override
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        if (!(CommandIo.readToken(in, false, strings[1]).equalsIgnoreCase(getName()))) {
            return null;
        }
        // No exception handling here: any failure in readToken or HostPortCodec.parse propagates
        // out of read.
        Entry2 entry = HostPortCodec.parse(CommandIo.readToken(in, true, strings[1]));
        return new EntryArgCommand(context, entry);
    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x000d);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x005a : (i % 5 == 1 ? 0x003a : (i % 5 == 2 ? 0x000e : (i % 5 == 3 ? 0x003c : 0x000d)))));
        }
        return new String(chars).intern();
    }
}
