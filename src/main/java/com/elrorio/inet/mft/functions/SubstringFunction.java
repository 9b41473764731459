/*
 * Implements a substring function that takes a string, a start index and an optional end index.
 * getTemplates returns two entries, one per form, and both map to the same value. The name, the
 * template strings and the help argument come from a five-entry static table built at class load.
 * toString returns the name.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class SubstringFunction extends Function {

    /**
     * Index 4 is the name, 0 and 2 are the two template keys, both mapped to value 1, and 3 is the
     * help argument.
     */
    private static final String[] encodedNames = new String[] {
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding(""))    };

    @Override
    public String getName() {
        return encodedNames[4];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(
                Pair.pair(encodedNames[0], encodedNames[1]),
                Pair.pair(encodedNames[2], encodedNames[1])
        );  
    }

    @Override
    public Resources getHelp() {
    	return new Resources(encodedNames[3]);
    }

    @Override
    public Object evaluate(Object[] args) {
        String str = args[0].toString();
        int startIndex = Integer.parseInt(args[1].toString());
        // With exactly two arguments, no end index is used: ("hello", "1") gives "ello". With any
        // other count, args[2] is read, so ("hello", "1", "3") gives "el". A single argument
        // throws ArrayIndexOutOfBoundsException.
        if (args.length == 2) return str.substring(startIndex);
        int endIndex = Integer.parseInt(args[2].toString());
        // Indexes follow String.substring: the start is inclusive and the end exclusive. Negative
        // indexes, an end before the start, or an end beyond the length throw
        // StringIndexOutOfBoundsException.
        return str.substring(startIndex, endIndex);
    }
 
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Changes the char only when the input has exactly one, XORing it with 0x1f, which is also
     * decodeString's fifth key.
     */
    private static char[] toCharsForDecoding(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1f;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a 5-char rolling key
    private static String decodeString(char[] cs) {
        // Index i takes its key from i % 5; index 4 uses 31.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
