package com.elrorio.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancellationException extends RuntimeException {

    /**
     * Unchecked, so it can pass through methods that declare no exceptions.
     */
    public CancellationException() {
    }
}
