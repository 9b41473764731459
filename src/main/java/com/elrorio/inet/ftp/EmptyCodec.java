/*
 * Writes an EmptyItem as a single name token, and reads one back when the first token matches
 * getName, ignoring case. The item carries only its ConnectionContext, so no further tokens are
 * written or read.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCodec implements ReplyCodec {

    public String getName() {
        return strings[3];
    }


    public Class getReplyClass() {
        return EmptyItem.class;
    }


    public String getCommand() {
        return strings[0];
    }


    public boolean isMultiline() {
        return true;
    }


    public void write(BaseReply resultitem, OutputStream outputstream) throws IOException {
        // Only a reply whose runtime class is exactly EmptyItem passes, so a subclass is rejected
        // too; strings[1] is passed to the assertion.
        Assert.areEqual(resultitem.getClass(), getReplyClass(), strings[1]);
        CommandIo.writeToken(getName(), strings[2], false, false, outputstream);
    }


    public BaseReply read(ConnectionContext connectioncontext, InputStream inputstream) throws IOException {
        String s = CommandIo.readToken(inputstream, false, strings[2]);
        // On a mismatch the method returns null instead of an item, and nothing past the first
        // token is read.
        if (!s.equalsIgnoreCase(getName()))
            return null;
        else
            return new EmptyItem(connectioncontext);
    }


    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 100;
        return ac;
    }


    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++)
            ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 100 : '\017' : 'y' : '>' : 'v'));

        return (new String(ac)).intern();
    }


    /**
     * Built once at class load: each literal goes through decodeChars and then decodeString, and
     * the result is interned.
     */
    private static final String strings[] = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")) };
}
