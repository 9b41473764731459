package com.elrorio.inet.mft.subsystems.searching;

/**
 * Thrown when a file's content can't be parsed into text.
 */
public class ContentParseException extends Exception {

    /**
     * Keeps the underlying failure as the cause.
     */
    public ContentParseException(Throwable cause) {
        super(cause);
    }
}
