/*
 * Immutable pair of a non-null name and a boolean that passes itself to StringFlagVisitor.visit
 * and prints both between two fixed text parts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class FlaggedValue implements VisitableMessage<StringFlagVisitor> {

    public final String name;
    public final boolean flag;
    /**
     * Both entries come from literals pushed through the two helpers below at class load; toString
     * puts index 1 before the name and index 0 between the quote and the flag.
     */
    private final static String[] parts = new String[]{
            obfuscate(deobfuscate("")),
            obfuscate(deobfuscate(""))
    };


    public FlaggedValue(String name, boolean flag) {
        Assert.notNull(name);

        this.name = name;
        this.flag = flag;
    }


    public void accept(StringFlagVisitor v) {
        v.visit(this);
    }


    /**
     * For example, name x with flag true renders as parts[1], x, a quote, parts[0], true, then a
     * closing brace.
     */
    public String toString() {
        return parts[1] +
                name +
                "'" +
                parts[0] +
                flag +
                '}';
    }


    private static char[] deobfuscate(String s) {
        char[] name = s.toCharArray();
        if (name.length == 1) {
            name[0] = (char) (name[0] ^ 0x2b);
        }
        return name;
    }

    private static String obfuscate(char[] name) {
        // Each character is XORed with a mask chosen by its index modulo five, and the resulting
        // string is interned.
        for (int i = 0, length = name.length; i < length; i++) {
            int k = name[i];
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 43;
                    break;
            }
            char decoded = (char) (k ^ mask);
            name[i] = decoded;
        }
        String string = new String(name);
        return string.intern();
    }

}
