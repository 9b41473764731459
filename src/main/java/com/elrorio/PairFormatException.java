package com.elrorio;

/**
 * Raised when a text does not hold the numbers of a key pair.
 */
public class PairFormatException extends Exception {
    /**
     * Carries only a message; there is no cause.
     */
    public PairFormatException(String message) {
        super(message);
    }
}
