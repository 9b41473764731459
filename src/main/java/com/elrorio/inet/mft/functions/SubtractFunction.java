/*
 * Implements a two-argument function that subtracts the second argument from the first as long
 * integers. The name, the single template entry and the help resource are read from a four-entry
 * static table built at class load. toString returns getName.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class SubtractFunction extends Function {

    /**
     * Index 3 is the name, 1 and 2 are the template key and value, and 0 is the help argument.
     */
    private static final String[] encodedNames = new String[] {
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding("")),
            decodeString(toCharsForDecoding(""))    };

    @Override
    public String getName() {
        return encodedNames[3];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(encodedNames[1], encodedNames[2]));
    }

    @Override
    public Resources getHelp() {
    	return new Resources(encodedNames[0]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // Both arguments are parsed from their string forms, so "10" and "3" give 7L. Non-numeric
        // text throws NumberFormatException, and a result outside the long range wraps silently.
        return Long.parseLong(args[0].toString()) - Long.parseLong(args[1].toString());
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * A one-character input is XORed with 0x67, which matches decodeString's fifth key. Other
     * inputs are returned unchanged.
     */
    private static char[] toCharsForDecoding(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x67;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a 5-char rolling key
    private static String decodeString(char[] cs) {
        // The key cycles with period five; index 2 uses 7 and index 7 does too.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 103;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
