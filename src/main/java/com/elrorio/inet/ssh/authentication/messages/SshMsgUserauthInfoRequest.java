/*
 * Models an info request message (number 60): a name, an instruction, a language tag and a list of
 * prompts, each with an echo flag. readFrom reads the three strings, then a 32-bit prompt count,
 * then that many Prompt records through Prompt.readFrom. writeTo writes the base Message part and
 * then the same layout, the count written from the array length. The constructor and getPrompts
 * both copy the prompt array, so no caller can change which prompts an instance holds; Prompt
 * objects themselves are shared but have only final fields.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshMsgUserauthInfoRequest extends Message {

    /**
     * Index 0 is the charset for name and instruction, 1 the charset for the language tag; 2 to 7
     * are toString labels, with 5 the separator placed between prompts.
     */
    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    public static final int TYPE = 60;

    private final String name;
    private final String instruction;
    private final String languageTag;
    private final Prompt[] prompts;

    public static SshMsgUserauthInfoRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String name = new String(SshString.readValue(in), strings[0]);
        String instruction = new String(SshString.readValue(in), strings[0]);
        String languageTag = new String(SshString.readValue(in), strings[1]);

        // The count drives the loop below: a count of 2 reads two Prompt records and leaves the
        // stream just after the second echo flag, and a count of 0 reads none and yields an empty
        // array.
        long count = SshUint32.readIntFrom(in);
        List list = new ArrayList();
        long i = 0;
        // Works as a counted for loop: the break fires once i reaches count, before any further
        // read.
        do {
            if (i >= count)
                break;
            list.add(Prompt.readFrom(in));
            i++;
        } while (true);
        // The raw List holds only Prompt objects, so the cast to Prompt[] holds.
        Prompt[] prompts = (Prompt[]) list.toArray(new Prompt[list.size()]);

        return new SshMsgUserauthInfoRequest(name, instruction, languageTag, prompts);
    }

    public SshMsgUserauthInfoRequest(String name, String instruction, String languageTag, Prompt[] prompts) {
        super(TYPE);

        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);

        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // Copied so that later writes to the caller's array do not change this message.
        this.prompts = prompts.clone();
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public Prompt[] getPrompts() {
        // Returns a fresh copy each call, so changes to it do not reach this message.
        return prompts.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);

        super.writeTo(out);

        SshString.writeValue(name.getBytes(strings[0]), out);
        SshString.writeValue(instruction.getBytes(strings[0]), out);
        SshString.writeValue(languageTag.getBytes(strings[1]), out);

        // The count goes first so readFrom knows how many prompt records follow.
        SshUint32.writeIntTo(prompts.length, out);
        int i = 0;
        do {
            if (i >= prompts.length)
                break;
            prompts[i].writeTo(out);
            i++;
        } while (true);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(strings[3]).append(name);
        sb.append(strings[4]).append(instruction);
        sb.append(strings[7]).append(languageTag);
        // After this label the prompts are joined with strings[5] between them and none after the
        // last: three prompts give P0, separator, P1, separator, P2.
        sb.append(strings[6]);
        int i = 0;
        do {
            if (i >= prompts.length)
                break;
            sb.append(prompts[i]);
            if (i < prompts.length - 1)
                sb.append(strings[5]);
            i++;
        } while (true);
        return sb.toString();
    }

    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 53);
        return b;
    }

    private static String unscramble(char[] a) {
        for (int i = 0, c = a.length; i < c; i++)
            a[i] = (char) (a[i] ^ (i % 5 == 0 ? 74 : (i % 5 == 1 ? 53 : (i % 5 == 2 ? 73 : (i % 5 == 3 ? 43 : 53)))));
        return (new String(a)).intern();
    }

    /**
     * One prompt: its text and an echo flag. It has no message number of its own and is only read
     * and written inline by the enclosing message.
     */
    public static class Prompt {

        /**
         * A single charset name, used both to decode the text in readFrom and to encode it in
         * writeTo.
         */
        private static final String strings = unscramble(scramble(""));

        private final String promptString;
        private final boolean echo;

        /**
         * Reads the text, then the flag, matching the order writeTo uses.
         */
        public static Prompt readFrom(InputStream in) throws IOException {
            Assert.notNull(in);

            String promptString = new String(SshString.readValue(in), strings);
            boolean echo = SshBoolean.readBooleanFrom(in);

            return new Prompt(promptString, echo);
        }

        /**
         * Only the text is checked for null; the flag is a primitive and needs no check.
         */
        public Prompt(String promptString, boolean echo) {
            Assert.notNull(promptString);

            this.promptString = promptString;
            this.echo = echo;
        }

        public String getPromptString() {
            return promptString;
        }

        public boolean echo() {
            return echo;
        }

        public void writeTo(OutputStream out) throws IOException {
            Assert.notNull(out);

            SshString.writeValue(promptString.getBytes(strings), out);
            SshBoolean.writeBooleanTo(echo, out);
        }

        /**
         * Shows only the prompt text; the echo flag is left out.
         */
        public String toString() {
            return promptString;
        }

        /**
         * Only a one-character input is changed, by XOR with a constant.
         */
        private static char[] scramble(String a) {
            char[] b = a.toCharArray();
            if (b.length == 1)
                b[0] = (char) (b[0] ^ 30);
            return b;
        }

        /**
         * XORs each char in place with one of five keys picked by index mod 5, then interns the
         * string.
         */
        private static String unscramble(char[] a) {
            for (int i = 0, c = a.length; i < c; i++)
                a[i] = (char) (a[i] ^ (i % 5 == 0 ? 103 : (i % 5 == 1 ? 23 : (i % 5 == 2 ? 54 : (i % 5 == 3 ? 21 : 30)))));
            return (new String(a)).intern();
        }

    }

}
