/*
 * Models a user-authentication banner message (number 53) that carries a text and a language tag.
 * readFrom decodes the two string fields from a stream in order and builds an instance. writeTo
 * lets the base Message write its part first and then emits the same two fields in the same order,
 * so a written message reads back through readFrom. Text and tag are turned to and from bytes with
 * charset names held in the strings table, which is filled once at class load.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBanner extends Message {

    /**
     * Built once at class load: index 0 is the charset for the message text, 1 the charset for the
     * language tag, and 2 to 4 are labels used only by toString.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 53;

    private final String message;
    private final String languageTag;

    /**
     * The field order must match writeTo: message first, then language tag.
     */
    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String message = new String(SshString.readValue(in), strings[0]);
        String languageTag = new String(SshString.readValue(in), strings[1]);

        return new SshMsgUserauthBanner(message, languageTag);
    }

    /**
     * Assert.notNull runs on both arguments before any field is set, so neither field is ever
     * null.
     */
    public SshMsgUserauthBanner(String message, String languageTag) {
        super(TYPE);

        Assert.notNull(message);
        Assert.notNull(languageTag);

        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        // The same charset indexes as readFrom are used here, so text encoded here decodes to the
        // same string there.
        SshString.writeValue(message.getBytes(strings[0]), out);
        SshString.writeValue(languageTag.getBytes(strings[1]), out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(strings[4]).append(message);
        sb.append(strings[3]).append(languageTag).append("");
        return sb.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with a constant; any other length passes
     * through as is.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 83);
        return b;
    }

    /**
     * Rewrites the array in place, XORing each char with one of five keys picked by its index mod
     * 5, then returns the interned result.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 1 : (i % 5 == 1 ? 99 : (i % 5 == 2 ? 77 : (i % 5 == 3 ? 76 : 83)))));
        return (new String(a)).intern();
    }

}
