/*
 * Converts PairCommand replies to and from a stream. On output it writes the name and then the
 * primary and secondary tokens. On input it matches a two-token name before it reads the two
 * values. All CommandIo calls share strings[2] as their string argument.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairCommandCodec implements ReplyCodec {

    public String getName() {
        return strings[1];
    }


    public Class getReplyClass() {
        return PairCommand.class;
    }


    public String getCommand() {
        return strings[0];
    }


    public boolean isMultiline() {
        return true;
    }


    public void write(BaseReply resultitem, OutputStream outputstream) throws IOException {
        // A reply other than a PairCommand throws ClassCastException here.
        PairCommand command = (PairCommand) resultitem;
        CommandIo.writeToken(getName(), strings[2], false, false, outputstream);
        // The primary and secondary are written with the same flags, and read() reads them back in
        // this order, so the order must stay as it is.
        CommandIo.writeToken(command.getPrimary(), strings[2], true, true, outputstream);
        CommandIo.writeToken(command.getSecondary(), strings[2], true, true, outputstream);
    }


    public BaseReply read(ConnectionContext connectioncontext, InputStream inputstream) throws IOException {
        // The name spans two tokens. Each is read separately, and they are joined with one space
        // before the comparison; for example, tokens "A" and "B" form "A B". Both tokens are
        // consumed even when the result does not match.
        String s1 = CommandIo.readToken(inputstream, false, strings[2]) + ' ' + CommandIo.readToken(inputstream, false, strings[2]);
        if (!s1.equalsIgnoreCase(getName()))
            return null;
        // Unlike the name tokens, the values are read with the two-argument readToken overload and
        // are passed to PairCommand without replacing null.
        String s2 = CommandIo.readToken(inputstream, strings[2]);
        String s3 = CommandIo.readToken(inputstream, strings[2]);
        return new PairCommand(connectioncontext, s2, s3);
    }


    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= ')';
        return ac;
    }


    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++)
            ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? ')' : '+' : '\003' : '-' : '6'));

        return (new String(ac)).intern();
    }


    private static final String strings[] = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
