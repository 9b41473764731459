/*
 * Accepts a method whose parameter count equals a fixed number given at construction. For example,
 * a count of 0 selects no-argument methods.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodParameterCountEqual extends UnaryPredicate<Method> {

    private final int count;

    public MethodParameterCountEqual(int count) {
        // Rejects negative counts through Assert.greaterOrEqual, which receives strings[1] as its
        // third argument.
        Assert.greaterOrEqual(count, 0L, strings[1]);
        this.count = count;
    }

    @Override
    public boolean evaluate(Method input) {
        // A varargs parameter counts as one, because getParameterTypes reports it as a single
        // array type. String.format(String, Object...) therefore has a count of 2.
        return input.getParameterTypes().length == count;
    }

    @Override
    public String toString() {
        // The output is strings[0], then the count, then a closing brace.
        return strings[0] +
                count +
                '}';
    }

    /**
     * XORs each character in place with one of five masks selected by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 65;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * Filled during class initialization. The constructor reads strings[1], and toString reads
     * strings[0].
     */
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Single-character inputs receive an extra XOR with 0x41 before decoding.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x41);
        }

        return chars;
    }

}
