/*
 * Models a user-authentication request (number 50): user name, service name, method name and
 * method-specific bytes. readFrom reads the three strings and then takes every byte the stream
 * reports as available as the method data. writeTo writes the base Message part, the three
 * strings, and then the data raw with no length prefix. Because of that the data must come last,
 * and readFrom gets the right bytes only when the stream holds nothing after this message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthRequest extends Message {

    /**
     * Index 4 is the charset for the user name, 5 the charset for service and method names; 0 to 3
     * are toString labels.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] specificData;

    public static SshMsgUserauthRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String user = new String(SshString.readValue(in), strings[4]);
        String service = new String(SshString.readValue(in), strings[5]);
        String method = new String(SshString.readValue(in), strings[5]);

        // The size comes from in.available(), the number of bytes readable without blocking, and
        // ReadUtil.read then fills the array; when nothing is left this gives an empty array.
        byte[] data = new byte[in.available()];
        ReadUtil.read(data, in);

        return new SshMsgUserauthRequest(user, service, method, data);
    }

    /**
     * The data array is stored as given, without a copy, and getSpecificData returns that same
     * array.
     */
    public SshMsgUserauthRequest(String user, String service, String method, byte[] specificData) {
        super(TYPE);

        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(specificData);

        this.user = user;
        this.service = service;
        this.method = method;
        this.specificData = specificData;
    }

    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getSpecificData() {
        return specificData;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeValue(user.getBytes(strings[4]), out);
        SshString.writeValue(service.getBytes(strings[5]), out);
        SshString.writeValue(method.getBytes(strings[5]), out);

        // Written with no length, so a reader can only find where it ends by the end of the
        // stream, which readFrom depends on.
        out.write(specificData);
    }

    /**
     * Prints user, service and method only; the method-specific data is left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[3]).append(user);
        sb.append(strings[2]).append(service);
        sb.append(strings[0]).append(method);
        return sb.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with a constant.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 43);
        return b;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the
     * result.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 16 : (i % 5 == 1 ? 5 : (i % 5 == 2 ? 108 : (i % 5 == 3 ? 86 : 43)))));
        return (new String(a)).intern();
    }

}
