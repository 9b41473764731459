package com.elrorio;

import java.io.IOException;

/**
 * Raised when a data file's content cannot be parsed.
 */
public class DataFileException extends IOException {
    public DataFileException(Exception cause) {
        // A null cause gives a null message instead of a NullPointerException.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
