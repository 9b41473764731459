/*
 * Serializes ArgumentItem replies as a name token from getName followed by one argument token, and
 * parses them back in that same order. Every CommandIo call gets strings[2] as its string
 * argument, so reads and writes agree on it. The codec keeps no instance state, and all of its
 * text comes from the static strings table.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgumentCodec implements ReplyCodec {

    public String getName() {
        return strings[1];
    }


    public Class getReplyClass() {
        return com.elrorio.inet.ftp.ArgumentItem.class;
    }


    public String getCommand() {
        return strings[0];
    }


    public boolean isMultiline() {
        return false;
    }


    public void write(BaseReply resultitem, OutputStream outputstream) throws IOException {
        // Any reply that is not an ArgumentItem fails here with ClassCastException before anything
        // is written.
        com.elrorio.inet.ftp.ArgumentItem argumentItem = (com.elrorio.inet.ftp.ArgumentItem) resultitem;
        CommandIo.writeToken(getName(), strings[2], false, false, outputstream);
        CommandIo.writeToken(argumentItem.getArgument(), strings[2], false, true, outputstream);
    }


    public BaseReply read(ConnectionContext connectioncontext, InputStream inputstream) throws IOException {
        String s = CommandIo.readToken(inputstream, false, strings[2]);
        // If the first token differs from getName, ignoring case, no item is built and the
        // argument token is not read.
        if (!s.equalsIgnoreCase(getName()))
            return null;
        String s1 = CommandIo.readToken(inputstream, true, strings[2]);
        // A null argument token becomes an empty argument, so this codec never passes null to
        // ArgumentItem.
        return new com.elrorio.inet.ftp.ArgumentItem(connectioncontext, s1 != null ? s1 : "");
    }


    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 62;
        return chars;
    }


    private static String decodeString(char chars[]) {
        int i = chars.length;
        for (int j = 0; i > j; j++)
            chars[j] = (char) (chars[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 62 : 'J' : 'I' : '\032' : 'O'));

        return (new String(chars)).intern();
    }


    /**
     * Filled once during class initialization, with each entry passing through decodeChars and
     * then decodeString and ending up interned.
     */
    private static final String strings[] = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
