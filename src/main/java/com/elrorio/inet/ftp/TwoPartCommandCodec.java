/*
 * Converts TwoPartCommand replies to and from a stream. write sends the name, then the primary
 * only when it is present, with a literal appended, and then the secondary. read decides from the
 * first token after the name which token is which. All CommandIo calls share strings[0].
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoPartCommandCodec implements ReplyCodec {

    public String getName() {
        return strings[1];
    }


    public Class getReplyClass() {
        return TwoPartCommand.class;
    }


    public String getCommand() {
        return strings[2];
    }


    public boolean isMultiline() {
        return false;
    }


    public void write(BaseReply resultitem, OutputStream outputstream) throws IOException {
        // A reply other than a TwoPartCommand throws ClassCastException here.
        TwoPartCommand command = (TwoPartCommand) resultitem;
        CommandIo.writeToken(getName(), strings[0], false, false, outputstream);
        String s = command.getPrimary();
        // When StringTools.isValidString rejects the primary, only the name and the secondary are
        // written, which gives two tokens instead of three.
        if (StringTools.isValidString(s))
            CommandIo.writeToken((new StringBuilder(String.valueOf(s))).append("").toString(), strings[0], false, true, outputstream);
        CommandIo.writeToken(command.getSecondary(), strings[0], false, true, outputstream);
    }


    public BaseReply read(ConnectionContext connectioncontext, InputStream inputstream) throws IOException {
        String s = CommandIo.readToken(inputstream, false, strings[0]);
        // A first token that differs from getName, ignoring case, returns null before anything
        // else is read.
        if (!s.equalsIgnoreCase(getName()))
            return null;
        String s1 = CommandIo.readToken(inputstream, strings[0]);
        // Both tokens after the name are consumed in every case, even when the second one is not
        // used.
        String s2 = CommandIo.readToken(inputstream, strings[0]);
        // A first token that starts with the marker literal goes into the second constructor
        // argument, and the second token, or an empty string if it is null, goes into the first.
        // Otherwise the first token, or an empty string, is used, and the second argument is
        // empty.
        if (s1 != null && s1.startsWith(""))
            return new TwoPartCommand(connectioncontext, s2 != null ? s2 : "", s1);
        else
            return new TwoPartCommand(connectioncontext, s1 != null ? s1 : "", "");
    }


    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '!';
        return ac;
    }


    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++)
            ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? '!' : '\024' : '\n' : '\004' : '|'));

        return (new String(ac)).intern();
    }


    private static final String emptyString = "";
    private static final String strings[] = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
