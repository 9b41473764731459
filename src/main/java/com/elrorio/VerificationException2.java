package com.elrorio;

import java.io.IOException;

/**
 * Raised when the signature of a data file does not match its content.
 */
public class VerificationException2 extends IOException {
    /**
     * As an IOException it is caught by any IOException handler.
     */
    public VerificationException2(String message) {
        super(message);
    }
}
