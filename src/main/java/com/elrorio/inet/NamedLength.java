/*
 * Pairs a non-null name with a length and acts as a ConnectionHandler. handle dispatches back to
 * NamedLengthVisitor.visit with this instance and the connection, so the visitor decides what
 * happens. NamedLengthCodec builds instances from the wire and writes them back.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class NamedLength implements ConnectionHandler<NamedLengthVisitor> {
    public final String name;
    public final long length;
    /**
     * Two pieces for toString: the first comes before the quoted name, the second before the
     * length.
     */
    private static final String[] parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    
    public NamedLength(String name, long length) {
        Assert.notNull(name);
        this.name = name;
        this.length = length;
    }
    
    /**
     * Hands over this instance itself, so the visitor reads the same final name and length fields.
     */
    public void handle(NamedLengthVisitor visitor, AsyncMessageConnection<Message2> connection) {
        visitor.visit(this, connection);
    }

    public String toString() {
        return parts[0]
            + name
            + '\''
            + parts[1]
            + length
            + '}';
    }


    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * XOR with a key that repeats every five characters, then interned.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x2F;
                case 1 -> 0x5B;
                case 2 -> 0x52;
                case 3 -> 0x0E;
                default -> 0x60;
            };
        }

        return (new String(chars)).intern();
    }
}
