/*
 * Exposes a function that trims whitespace from the text form of its first argument. Its name, its
 * single template entry and its help resource all come from a static table that is built once,
 * when the class loads. To build each entry, decodeChars runs, then decodeString runs, which XORs
 * the characters in place through _decodeChars and interns the result.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class TrimFunction extends Function {

    /**
     * Slot 3 is the function name, slots 1 and 2 form the key and value of the one template entry,
     * and slot 0 names the help resource.
     */
    private static final String[] templates = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    @Override
    public String getName() {
        return templates[3];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(templates[1], templates[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(templates[0]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // String.trim removes characters up to U+0020 from both ends, so "  ab\t" becomes "ab". A
        // null first argument throws NullPointerException, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return args[0].toString().trim();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR, on top of the index-0 key that
            // _decodeChars applies afterwards.
            chars[0] ^= 0x9;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        return new String(_decodeChars(chars)).intern();
    }

    private static char[] _decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i<length ; i++) {
            // The five keys repeat along the array, so index 7 takes the case 2 key because 7 % 5
            // = 2. XOR is its own inverse, so running the same keys twice restores the input.
            switch (i % 0x5) {
                 case 0:
                    chars[i] ^= 0x73;
                    break;
                case 1:
                    chars[i] ^= 0x7c;
                    break;
                case 2:
                    chars[i] ^= 0x67;
                    break;
                case 3:
                    chars[i] ^= 0x49;
                    break;
                default:
                    chars[i] ^= 0x9;
                    break;
            }
        }
        return chars;
    }
}
