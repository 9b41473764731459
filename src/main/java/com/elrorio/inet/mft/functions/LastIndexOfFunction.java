/*
 * Finds where one string last occurs inside another: evaluate turns its first two parameters into
 * strings and returns String.lastIndexOf as a boxed Integer. The strings table behind the name,
 * template and help resource is filled once at class initialization.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class LastIndexOfFunction extends Function {

    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[1], strings[0]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[2]);
    }

    @Override
    public Object evaluate(Object[] parameters) {
        // Missing or null parameters throw out of evaluate; unlike the account lookup functions,
        // there is no catch here.
        String name = parameters[0].toString();
        String substring = parameters[1].toString();
        // The search runs from the end; for "abcabc" and "bc" the result is 4. A missing substring
        // gives -1, and an empty substring gives the length of the first string.
        return name.lastIndexOf(substring);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here before decode.
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        // The key cycles with the index modulo 5, so index 8 uses the same key as index 3.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
