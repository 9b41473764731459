/*
 * Accepts a method whose declared return type is exactly the given class. ObjectProperty uses it
 * to pick getters of a particular type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodReturnEquals extends UnaryPredicate<Method> {

    private static final String toStringPrefix = decodeString(prepareChars(""));
    private final Class returnType;


    public MethodReturnEquals(Class returnType) {
        // A null returnType is allowed. In that case evaluate never matches, because equals(null)
        // is false.
        this.returnType = returnType;
    }


    @Override
    public boolean evaluate(Method input) {
        // This is exact equality, not assignability. A method returning Integer does not match
        // Number, int.class differs from Integer.class, and void methods match only void.class.
        return input.getReturnType().equals(returnType);
    }

    @Override
    public String toString() {
        // The output is the decoded prefix, then the return type's toString, then a closing brace.
        return toStringPrefix +
                returnType +
                '}';
    }

    /**
     * XORs each character in place with one of five masks chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 68;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * Single-character inputs get an extra XOR with 0x44 before decoding.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x44);
        }

        return chars;
    }

}
