/*
 * Converts a ValidatedArgCommand to wire tokens and back. Writing emits the command name and then
 * the argument. Reading expects the name, matched ignoring case, and builds the command from the
 * next token. All CommandIo calls share one separator, and read returns null when the first token
 * names another command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringArgumentCodec implements ReplyCodec {
    /**
     * Index 1 is the name, index 0 is the getCommand value and index 2 is the separator.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public StringArgumentCodec() {
    }

    public String getName() {
        return STRINGS[1];
    }

    public Class getReplyClass() {
        return ValidatedArgCommand.class;
    }

    public String getCommand() {
        return STRINGS[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream stream) throws IOException {
        ValidatedArgCommand argCommand = (ValidatedArgCommand) reply;
        CommandIo.writeToken(this.getName(), STRINGS[2], false, false, stream);
        // The fourth flag is true only for the argument, the last token; the name token is written
        // with false.
        CommandIo.writeToken(argCommand.getArgument(), STRINGS[2], false, true, stream);
    }

    public BaseReply read(ConnectionContext session, InputStream stream) throws IOException {
        String command = CommandIo.readToken(stream, false, STRINGS[2]);
        // A mismatch returns null without reading further, leaving the rest of the input for
        // another codec.
        if (!command.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            // No null check here, unlike StringCommandCodec: whatever readToken returns goes
            // straight into ValidatedArgCommand.
            command = CommandIo.readToken(stream, true, STRINGS[2]);
            return new ValidatedArgCommand(session, command);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 4 first.
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Key is chosen by index % 5, so index 1 uses 106.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 36 : ((decode1 % 5) == 1 ? 106 : ((decode1 % 5) == 2 ? 115 : ((decode1 % 5) == 3 ? 11 : 4)))));
        }
        return new String(chars1).intern();
    }
}
