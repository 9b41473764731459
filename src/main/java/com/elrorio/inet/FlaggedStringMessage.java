/*
 * Immutable message that carries a text and a boolean flag. handle passes the message and its
 * connection to a FlagOperationVisitor, and toString renders both fields between two static
 * labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class FlaggedStringMessage implements ConnectionHandler<FlagOperationVisitor> {

    public final String text;
    public final boolean flag;

    /**
     * decrypt applies these values in order and wraps the index modulo the length, so five entries
     * cover a string of any length.
     */
    private static final int[] KEYS = {
            0x32, 0x33,
            0x5f, 0x5d,
            0x3c
    };

    /**
     * Built once at class load. toString puts index 1 before the text and index 0 before the flag.
     */
    private static final String[] LABELS = {
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    public FlaggedStringMessage(String text, boolean flag) {
        // The text is checked with Assert.notNull before it is assigned, so later readers of the
        // field do not check it again.
        Assert.notNull(text);
        this.text = text;
        this.flag = flag;
    }

    @Override
    public void handle(FlagOperationVisitor visitor, AsyncMessageConnection<Message2> context) {
        visitor.visit(this, context);
    }

    @Override
    public String toString() {
        return LABELS[1] + text + '\'' + LABELS[0] + flag + '}';
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Only a one-character input is first XORed with the last KEYS value. For example, 0x3c
        // and then KEYS[0]=0x32 in decrypt give a net XOR of 0x0e. Empty and longer inputs pass
        // through unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x3c);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        // Index 5 wraps back to KEYS[0], index 6 to KEYS[1], and so on. Interning makes equal
        // results share one String instance.
        for (int i = 0, n = enc.length; i < n; i++) {
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
