package com.elrorio.util;

import java.security.SecureRandom;

/**
 * Generates random identifiers.
 *
 */
public class Identifier {

    private final SecureRandom random = new SecureRandom();

    /**
     * Generates an identifier consisting of random alpha-numeric characters.
     *
     * @param length the number of characters
     * @return the value
     */
    public char[] generateAlphaNumeric(int length) {
        char[] alphaNumeric = new char[length];
        int count = 0;
        int min = 0;
        int max = 122;
        while(count < alphaNumeric.length) {
            char c = (char) (random.nextInt(max - min) + min);
            if (Character.isLetterOrDigit(c)) {
                alphaNumeric[count++] = c;
            }
        }
        return alphaNumeric;
    }
}
