/*
 * Models an info response message (number 61) holding a list of answer strings. readFrom reads a
 * 32-bit count and then that many strings, each decoded with the charset in strings[0]. writeTo
 * writes the base Message part, the array length as the count, then each answer in order with the
 * same charset. The array is copied both when built and when returned, so an instance's answers
 * cannot change from outside.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshMsgUserauthInfoResponse extends Message {

    /**
     * Index 0 is the charset for every answer, 1 the separator between answers in toString, and 2
     * the toString prefix.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 61;

    private final String[] responses;

    public static SshMsgUserauthInfoResponse readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // A count of 0 reads no strings and yields an empty array.
        long size = SshUint32.readIntFrom(in);

        List list = new ArrayList();
        long i = 0;
        do {
            if (i >= size)
                break;
            list.add(new String(SshString.readValue(in), strings[0]));
            i++;
        } while (true);
        String[] responses = (String[]) list.toArray(new String[list.size()]);

        return new SshMsgUserauthInfoResponse(responses);
    }

    public SshMsgUserauthInfoResponse(String[] responses) {
        super(TYPE);

        Assert.notNull(responses);

        // Copied so that later writes to the caller's array leave this message unchanged.
        this.responses = responses.clone();
    }

    public String[] getResponses() {
        return responses.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);

        super.writeTo(out);

        SshUint32.writeIntTo(responses.length, out);
        int i = 0;
        do {
            if (i >= responses.length)
                break;
            // Only the array itself is checked for null in the constructor; a null element makes
            // getBytes throw NullPointerException here.
            SshString.writeValue(responses[i].getBytes(strings[0]), out);
            i++;
        } while (true);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        int i = 0;
        do {
            if (i >= responses.length)
                break;
            sb.append(responses[i]);
            // The separator goes only between answers: two answers give A0, separator, A1.
            if (i < responses.length - 1)
                sb.append(strings[1]);
            i++;
        } while (true);
        return sb.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with a constant.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 98);
        return b;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * string.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 103 : (i % 5 == 1 ? 64 : (i % 5 == 2 ? 57 : (i % 5 == 3 ? 21 : 98)))));
        return (new String(a)).intern();
    }

}
