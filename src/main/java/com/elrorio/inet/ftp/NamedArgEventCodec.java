/*
 * Writes and reads a NamedArgEvent as a command word followed by one argument token. write sends
 * getName and then the event's argument through CommandIo.writeToken. read reads one token,
 * compares it with getName ignoring case, and only on a match reads the argument and builds the
 * event. The name, the command and the value passed to every CommandIo call come from a static
 * array built at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedArgEventCodec implements ReplyCodec {
    /**
     * {@inheritDoc}
     */
    public String getName() {
        return strings[2];
    }

    /**
     * {@inheritDoc}
     */
    public Class getReplyClass() {
        // Tells callers that write accepts, and read produces, NamedArgEvent instances.
        return NamedArgEvent.class;
    }

    /**
     * {@inheritDoc}
     */
    public String getCommand() {
        return strings[1];
    }

    /**
     * {@inheritDoc}
     */
    public void write(BaseReply reply, OutputStream out) throws IOException {
        // Casts without checking, so any other BaseReply type causes a ClassCastException.
        NamedArgEvent refs = (NamedArgEvent) reply;

        // The two writes differ only in their last flag, which is true for the argument token.
        // What each flag does is set by CommandIo.
        CommandIo.writeToken(getName(), strings[0], false, false, out);
        CommandIo.writeToken(refs.getArgument(), strings[0], false, true, out);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMultiline() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
        // The word has already been consumed when the names are compared. If they do not match,
        // null is returned and the argument is not read.
        String word = CommandIo.readToken(in, false, strings[0]);

        if (!word.equalsIgnoreCase(getName())) {
            return null;
        }

        // Unlike the first read, this passes true as the flag. CommandIo defines what that
        // changes.
        String acct = CommandIo.readToken(in, true, strings[0]);

        return new NamedArgEvent(context, acct);
    }
    /**
     * Index 0 is passed to every CommandIo call, index 1 is returned by getCommand and index 2 is
     * returned by getName.
     */
    private static final String[] strings = { xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), };
    /**
     * Returns a fresh array. Only a one-char input is XORed with 0x70 first.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x70;
        return ca;
    }
    /**
     * XORs each char in place with the key for its index modulo 5, so index 5 reuses the index-0
     * key 0x06. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x06;
                    break;
                case 1:
                    magicNum = 0x70;
                    break;
                case 2:
                    magicNum = 0x13;
                    break;
                case 3:
                    magicNum = 0x41;
                    break;
                default:
                    magicNum = 0x70;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }
}
