/*
 * Models a user-authentication failure message (number 51): a list of method names and a
 * partial-success flag. readFrom reads the name list with SshNameList, then the boolean with
 * SshBoolean. writeTo writes the base Message part and then those two fields in the same order, so
 * output from one is input for the other. toString renders the list by wrapping it in an
 * SshNameList, between labels from the strings table.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailure extends Message {

    /**
     * Labels used only by toString, built once at class load.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 51;

    private final String[] authenticationMethods;
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // The list must come before the flag; readFrom and writeTo both keep this order.
        String[] list = SshNameList.readNamesFrom(in);
        boolean partialSuccess = SshBoolean.readBooleanFrom(in);

        return new SshMsgUserauthFailure(list, partialSuccess);
    }

    /**
     * The array is stored as given, without a copy, so changes the caller makes to it later show
     * through getAuthenticationList and writeTo.
     */
    public SshMsgUserauthFailure(String[] authenticationMethods, boolean partialSuccess) {
        super(TYPE);

        Assert.notNull(authenticationMethods);

        this.authenticationMethods = authenticationMethods;
        this.partialSuccess = partialSuccess;
    }

    public String[] getAuthenticationList() {
        return authenticationMethods;
    }

    /**
     * Returns the flag exactly as it was passed in or read from the stream.
     */
    public boolean partialSuccess() {
        return partialSuccess;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshNameList.writeNamesTo(authenticationMethods, out);
        SshBoolean.writeBooleanTo(partialSuccess, out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        // Order of output: prefix label, list label and list, then flag label and flag.
        sb.append(strings[2]).append(new SshNameList(authenticationMethods));
        sb.append(strings[1]).append(partialSuccess);
        return sb.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with a constant; any other length is returned
     * as is.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 9);
        return b;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * resulting string.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 96 : (i % 5 == 1 ? 93 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 57 : 9)))));
        return (new String(a)).intern();
    }

}
