/*
 * Expression function that adds two integers. Its name, one template entry and help resources all
 * come from a static string table decoded at class load, and evaluate does the arithmetic on the
 * toString of its first two arguments.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

@SuppressObfuscation
public class AddFunction extends Function {
    @Override
    public String getName() {
        return strings[2];
    }

    public Map<String, String> getTemplates() {
        // One-entry map with strings[0] as key and strings[1] as value.
        return CollectionTools.map(Pair.pair(strings[0], strings[1]));
    }

    public Resources getHelp() {
        return new Resources(strings[3]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // Both arguments are parsed with Long.parseLong, so "2" and "3" give 5, boxed as a Long.
        // Non-integer text throws NumberFormatException, fewer than two arguments throw
        // ArrayIndexOutOfBoundsException, a sum past Long.MAX_VALUE wraps to a negative number,
        // and any arguments after the second are ignored.
        return Long.parseLong(args[0].toString()) + Long.parseLong(args[1].toString());
    }

    @Override
    public String toString() {
        return getName();
    }
    /**
     * Built once during class initialisation; the index order matters: getName uses 2,
     * getTemplates pairs 0 with 1, and getHelp uses 3.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 95 );
        }
        return charArray;
    }
    private static String decode(char [] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ getKey(i) );
        }
        return new String(charArray).intern();
    }
    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 101;
            case 1: return 46;
            case 2: return 82;
            case 3: return 108;
            case 4: return 95;
            default: throw new RuntimeException("This cannot happen!");
        }
    }
}
