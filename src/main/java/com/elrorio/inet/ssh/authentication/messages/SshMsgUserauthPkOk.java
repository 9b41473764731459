/*
 * Models a public-key acceptance message (number 60) that carries an algorithm name and a public
 * key blob. readFrom reads the algorithm, decoded with the charset in strings[0], then the key as
 * raw bytes; writeTo writes the base Message part and then the same two fields in the same order.
 * The key array is stored and returned as it is, without a copy.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserauthPkOk extends Message {

    /**
     * Index 0 is the charset for the algorithm name; 1 to 3 are toString labels.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 60;

    private final String algorithm;
    private final byte[] publicKey;

    public static SshMsgUserauthPkOk readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String algo = new String(SshString.readValue(in), strings[0]);
        // The key is kept as raw bytes, with no charset decoding.
        byte[] key = SshString.readValue(in);

        return new SshMsgUserauthPkOk(algo, key);
    }

    public SshMsgUserauthPkOk(String algorithm, byte[] publicKey) {
        super(TYPE);

        Assert.notNull(algorithm);
        Assert.notNull(publicKey);

        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the stored array itself, so writing into it changes this message's key.
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeValue(algorithm.getBytes(strings[0]), out);
        SshString.writeValue(publicKey, out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[3]).append(algorithm);
        sb.append(strings[2]);
        // Each byte is printed as a signed decimal followed by a space, trailing space included:
        // the bytes {1, -1} give "1 -1 ".
        int i = 0;
        do {
            if (i >= publicKey.length)
                break;
            sb.append(publicKey[i]).append(' ');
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
            b[0] = (char) (b[0] ^ 93);
        return b;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * string.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 53 : (i % 5 == 1 ? 34 : (i % 5 == 2 ? 35 : (i % 5 == 3 ? 102 : 93)))));
        return (new String(a)).intern();
    }

}
