/*
 * Models a password-change request message (number 60) that carries a prompt text and a language
 * tag. readFrom reads the prompt and then the tag; writeTo writes the base Message part and then
 * the same two fields in the same order. Both directions use strings[1] for the prompt and
 * strings[0] for the tag, so a message survives a write and read round trip unchanged.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthPasswdChangeReq extends Message {

    /**
     * Index 0 is the charset for the tag, 1 the charset for the prompt; 2 to 4 are labels used
     * only by toString.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 60;

    private final String prompt;
    private final String languageTag;

    public static SshMsgUserauthPasswdChangeReq readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Note the index swap against the field order: the first field uses strings[1], the second
        // strings[0].
        String msg = new String(SshString.readValue(in), strings[1]);
        String lang = new String(SshString.readValue(in), strings[0]);

        return new SshMsgUserauthPasswdChangeReq(msg, lang);
    }

    /**
     * Assert.notNull runs on both arguments before either field is assigned.
     */
    public SshMsgUserauthPasswdChangeReq(String prompt, String languageTag) {
        super(TYPE);

        Assert.notNull(prompt);
        Assert.notNull(languageTag);

        this.prompt = prompt;
        this.languageTag = languageTag;
    }

    /**
     * Returns the prompt text as passed in or decoded by readFrom.
     */
    public String getPromt() {
        return prompt;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeValue(prompt.getBytes(strings[1]), out);
        SshString.writeValue(languageTag.getBytes(strings[0]), out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Output order: prefix from strings[4], then the strings[3] label and prompt, then the
        // strings[2] label and tag.
        sb.append(strings[4]);
        sb.append(strings[3]).append(prompt);
        sb.append(strings[2]).append(languageTag).append("");
        return sb.toString();
    }


    /**
     * Only a one-character input is changed, by XOR with a constant.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 4);
        return b;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the
     * result.
     */
    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 110 : (i % 5 == 1 ? 36 : (i % 5 == 2 ? 31 : (i % 5 == 3 ? 68 : 4)))));
        return (new String(a)).intern();
    }

}
