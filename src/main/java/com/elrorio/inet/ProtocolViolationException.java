package com.elrorio.inet;

/**
 * A peer sent a request that the state of its session does not allow.
 */
public class ProtocolViolationException extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ProtocolViolationException(String message) {
        super(message);
    }
}
