package com.elrorio.inet.mft.subsystems.searching;

/**
 * Thrown when the search index can't be read or written.
 */
public class IndexException extends Exception {

    /**
     * Keeps the underlying failure as the cause.
     */
    public IndexException(Throwable cause) {
        super(cause);
    }
}
