/*
 * Accepts a method when its whole name matches a regular expression compiled once in the
 * constructor. Finders and invokers use it to select methods by name, combining it with other
 * predicates through and/or.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class MethodNameEquals extends UnaryPredicate<Method> {

    private static final String toStringPrefix = decodeString(prepareChars(""));
    private final Pattern regex;

    public MethodNameEquals(String regex) {
        // An invalid pattern throws PatternSyntaxException here, not at match time, and a null
        // regex throws NullPointerException.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Method input) {
        // matches() requires the entire name to match, so the pattern "get" rejects "getName",
        // while "get.*" accepts it.
        return regex.matcher(input.getName()).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output is the decoded prefix, then the pattern text, then a quote and a closing
        // brace.
        sb.append(toStringPrefix);
        sb.append(regex);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * XORs each character in place with a mask chosen by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 36;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * A one-character input is XORed with 0x24 here and again in decodeString.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x24);
        }

        return chars;
    }

}
