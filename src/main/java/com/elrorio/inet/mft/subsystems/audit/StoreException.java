package com.elrorio.inet.mft.subsystems.audit;

/**
 * Exception signalling an error in the audit storage layer.
 */
public class StoreException extends Exception {

    // When set, record-processing loops stop after their first pass.
    public static boolean verbose;

    public StoreException() {
    }

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreException(Throwable cause) {
        super(cause);
    }
}
