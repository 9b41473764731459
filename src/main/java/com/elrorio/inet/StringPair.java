/*
 * Visitable message that holds two non-null strings. accept hands it to a StringPairVisitor.
 * toString quotes each value between labels built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class StringPair implements VisitableMessage<StringPairVisitor> {
    public final String first;
    public final String second;
    /**
     * parts[0] starts the text, and parts[1] sits between the two quoted values.
     */
    private static final String[] parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    
    public StringPair(String first, String second) {
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }
    
    public void accept(StringPairVisitor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        // The builder starts with the first label; each value is followed by a single quote, and
        // the text ends with a brace.
        return (new StringBuilder(parts[0]))
            .append(first)
            .append('\'')
            .append(parts[1])
            .append(second)
            .append('\'')
            .append('}')
        .toString();
    }


    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    /**
     * In-place XOR with a key that repeats every five characters, interned afterwards.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x44;
                case 1 -> 0x28;
                case 2 -> 0x07;
                case 3 -> 0x67;
                default -> 0x15;
            };
        }

        return (new String(chars)).intern();
    }
}
