/*
 * Parses one string into two BigIntegers at construction and returns them as modulus and exponent
 * through KeyMaterial. Any parse failure is rethrown as a PairFormatException with a message fixed
 * at class load, and its cause is dropped.
 */
package com.elrorio;

import java.math.BigInteger;

public class BigIntegerTuple implements KeyMaterial {
    private BigInteger first;
    private BigInteger second;

    private static final String errorMessage = xorDecode(toXorChars(""));

    public BigIntegerTuple(String values) throws PairFormatException {
        // The first value is the text before the separator index and the second is the text after
        // it; a null string or a non-numeric part throws, and that exception is replaced.
        try {
            first = new
                BigInteger(values.substring(0, values.indexOf("")));
            second = new
                BigInteger(values.substring(values.indexOf("") + 1));
        }
        catch (Exception exc) {
            throw new PairFormatException(errorMessage);
        }
    }

    public BigInteger getModulus() {
        return first;
    }

    public BigInteger getExponent() {
        return second;
    }

    public String getAlgorithm() {
        return new String(first + "" + second);
    }

    /**
     * Flips the bits of the only char when the text is exactly one char long; longer or empty text
     * comes back unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20 ;
        }
        return chars;
    }

    /**
     * XORs each char with a key that cycles every five positions by index, rewriting the array in
     * place, and interns the string.
     */
    private static String xorDecode(char[] encoded) {
        char[] result = encoded;
        for (int i = 0, j = result.length; j > i; i++) {
            char ch = (char)(result[i] ^ (i % 5 == 0
                ? 76 : i % 5 == 1
                ? 61 : i % 5 == 2
                ? 83 : i % 5 == 3
                ? 103 : 32));
            result[i] = ch;
        }
        return new String(result).intern();
    }
}
