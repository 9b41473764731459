/*
 * Converts an UpperArgCommand to wire tokens and back. Writing emits the command name and then the
 * argument. Reading expects the name, matched ignoring case, and builds the command from the next
 * token, with a missing argument replaced by an empty string. Read returns null when the first
 * token names another command. All CommandIo calls use separator index 0.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec implements ReplyCodec {
    /**
     * Index 1 is the name, index 2 is the getCommand value and index 0 is the separator.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public StringCommandCodec() {
    }

    public String getName() {
        return STRINGS[1];
    }

    public Class getReplyClass() {
        return UpperArgCommand.class;
    }

    public String getCommand() {
        return STRINGS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream stream) throws IOException {
        UpperArgCommand argCommand = (UpperArgCommand) reply;
        CommandIo.writeToken(this.getName(), STRINGS[0], false, false, stream);
        // Only the argument token, the last one, is written with the fourth flag set to true.
        CommandIo.writeToken(argCommand.getArgument(), STRINGS[0], false, true, stream);
    }

    public BaseReply read(ConnectionContext session, InputStream stream) throws IOException {
        String command = CommandIo.readToken(stream, false, STRINGS[0]);
        if (!command.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            String argument = CommandIo.readToken(stream, true, STRINGS[0]);
            // A null token becomes the empty string, so UpperArgCommand never receives a null
            // argument from this codec.
            return new UpperArgCommand(session, argument != null ? argument : "");
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 49 first.
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Key cycles with index % 5, so index 9 uses 49.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 10 : ((decode1 % 5) == 1 ? 39 : ((decode1 % 5) == 2 ? 127 : ((decode1 % 5) == 3 ? 23 : 49)))));
        }
        return new String(chars1).intern();
    }
}
