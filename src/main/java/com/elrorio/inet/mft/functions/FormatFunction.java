/*
 * Expression function that formats text with java.text.MessageFormat: the first argument is the
 * pattern and the later ones fill its placeholders. Name, single template entry and help resources
 * come from a string table decoded at class load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;

import java.text.MessageFormat;
import java.util.Map;

@SuppressObfuscation
public class FormatFunction extends Function {
    @Override
    public String getName() {
        return strings[1];
    }

    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[3], strings[2]));
    }

    public Resources getHelp() {
        return new Resources(strings[0]);
    }

    @Override
    public Object evaluate(Object[] args) {
        // With more than one argument, otherArgs is an array of length args.length - 1 filled by
        // ArrayTools.copy starting at index 1. With just the pattern it is empty, and
        // MessageFormat then leaves placeholders such as {0} as written. An empty args array
        // throws ArrayIndexOutOfBoundsException at args[0].
        Object[] otherArgs = args.length > 1 ? ArrayTools.copy(args, 1, new Object[args.length - 1]) : new Object[0];
        // MessageFormat treats single quotes in the pattern as escapes and formats numbers for the
        // default locale, so pattern "{0} items" with 1200 gives "1,200 items" under an English
        // locale.
        return MessageFormat.format(args[0].toString(), otherArgs);
    }

    @Override
    public String toString() {
        return getName();
    }

	/**
	 * Index order: getHelp uses 0, getName uses 1, and getTemplates pairs 3 with 2.
	 */
	private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 27 );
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
            case 0: return 104;
            case 1: return 88;
            case 2: return 18;
            case 3: return 38;
            case 4: return 27;
            default: throw new RuntimeException("This cannot happen!");
        }
    }
}
