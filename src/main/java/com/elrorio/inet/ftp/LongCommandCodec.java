/*
 * Converts a RestartOffsetCommand to wire tokens and back. Writing emits the command name and then
 * the offset as decimal text. Reading expects the name, matched ignoring case, followed by a long
 * offset. Every CommandIo call uses the same separator from the static table. Read returns null
 * when the first token names another command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCommandCodec implements ReplyCodec {
    /**
     * Index 0 is the name, index 1 is the getCommand value and index 2 is the separator.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public LongCommandCodec() {
    }

    public String getName() {
        return STRINGS[0];
    }

    public Class getReplyClass() {
        return RestartOffsetCommand.class;
    }

    public String getCommand() {
        return STRINGS[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream stream) throws IOException {
        RestartOffsetCommand tCommand = (RestartOffsetCommand) reply;
        // The two writes differ only in the fourth flag: false for the name and true for the
        // offset, the last token. For example, offset 1024 is written as the text 1024.
        CommandIo.writeToken(this.getName(), STRINGS[2], false, false, stream);
        CommandIo.writeToken(Long.toString(tCommand.getOffset()), STRINGS[2], false, true, stream);
    }

    public BaseReply read(ConnectionContext session, InputStream stream) throws IOException {
        String command = CommandIo.readToken(stream, false, STRINGS[2]);
        if (!command.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            command = CommandIo.readToken(stream, true, STRINGS[2]);
            // Long.parseLong throws NumberFormatException on text such as 12a or on values beyond
            // the long range, and it is not caught here.
            long offset = Long.parseLong(command);
            return new RestartOffsetCommand(session, offset);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 107 first.
            chars[0] = (char) (chars[0] ^ 107);
        }

        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Key is chosen by index % 5, so index 6 uses key 89.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 26 : ((decode1 % 5) == 1 ? 89 : ((decode1 % 5) == 2 ? 8 : ((decode1 % 5) == 3 ? 88 : 107)))));
        }
        return new String(chars1).intern();
    }
}
