package com.elrorio.util;

/**
 * An exception that wraps the exception that caused it.
 */
public interface ExceptionWrapper {

    /**
     * The exception this one wraps, i.e. the one that caused it.
     */
    Exception getException();
}
