package com.elrorio.inet.mft.subsystems.gui;

/**
 * Signals that the stored manager connections could not be read or written.
 */
public class ConnectionStoreException extends Exception {

    /**
     * Keeps the underlying read or write failure as the cause so callers can report it.
     */
    public ConnectionStoreException(Throwable cause) {
        super(cause);
    }
}
