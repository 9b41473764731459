/*
 * Codec for NoopCommand, a command without parameters. Writing checks the reply's exact class and
 * emits only the name token. Reading takes one token and builds a NoopCommand when that token
 * equals the name ignoring case. Otherwise it returns null.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgumentCodec implements ReplyCodec {
    /**
     * Index 3 is the name, 1 the getCommand value, 2 the assertion message and 0 the token
     * separator.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public NoArgumentCodec() {
    }

    public String getName() {
        return STRINGS[3];
    }

    public Class getReplyClass() {
        return NoopCommand.class;
    }

    public String getCommand() {
        return STRINGS[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream stream) throws IOException {
        // Compares exact classes, so even a subclass of NoopCommand fails this assertion instead
        // of being written.
        Assert.areEqual(reply.getClass(), this.getReplyClass(), STRINGS[2]);
        CommandIo.writeToken(this.getName(), STRINGS[0], false, false, stream);
    }

    public BaseReply read(ConnectionContext session, InputStream stream) throws IOException {
        String command = CommandIo.readToken(stream, false, STRINGS[0]);
        // A mismatch returns null without throwing, so the caller can offer the same input to
        // another codec.
        if (!command.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            return new NoopCommand(session);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-char input is first XORed with 19.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1; ++decode1) {
            // Key cycles with index % 5, so index 3 uses key 85.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 119 : ((decode1 % 5) == 1 ? 12 : ((decode1 % 5) == 2 ? 47 : ((decode1 % 5) == 3 ? 85 : 19)))));
        }
        return new String(chars1).intern();
    }
}
