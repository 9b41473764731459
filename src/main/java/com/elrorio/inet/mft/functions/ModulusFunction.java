/*
 * Computes the remainder of two whole numbers: evaluate parses the string forms of both parameters
 * as long values and returns their % result as a boxed Long. Parse errors and division by zero are
 * not caught, so they reach the caller. The name, template and help resource come from the strings
 * table, which is decoded once at class initialization.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class ModulusFunction extends Function {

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
        return CollectionTools.map(Pair.pair(strings[2], strings[1]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[0]);
    }

    @Override
    public Object evaluate(Object[] parameters) {
        // Java's % keeps the sign of the dividend: 7 and 3 give 1, -7 and 3 give -1, and 7 and -3
        // give 1. A divisor of 0 throws ArithmeticException, and a value such as "2.5" or one
        // beyond the long range throws NumberFormatException.
        return Long.parseLong(parameters[0].toString())
                % Long.parseLong(parameters[1].toString());
    }

    @Override
    public String toString() {
        // The string form of the function is its name.
        return getName();
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 6 here before decode.
            chars[0] ^= 6;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
