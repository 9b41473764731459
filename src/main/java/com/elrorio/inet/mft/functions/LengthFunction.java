/*
 * Counts the characters in the string form of its first parameter; evaluate returns String.length
 * as a boxed Integer. The name, template and help resource come from the strings table, which is
 * decoded once at class initialization.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class LengthFunction extends Function {

    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[1], strings[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[3]);
    }

    @Override
    public Object evaluate(Object[] parameters) {
        // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane adds 2,
        // and a number argument 1234 counts as 4. A missing or null parameter throws to the
        // caller.
        return parameters[0].toString().length();
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character inputs are altered here before decode.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        // Each index takes its key from index modulo 5, so the fifth character uses the default
        // branch.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
