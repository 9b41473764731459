package com.elrorio.inet.mft.management.client.api;

/**
 * Failure of a management function requested through {@link ManagerSubsystem}.
 */
public class ManagerException extends Exception {

    /**
     * The no-argument form leaves both the message and the cause null.
     */
    public ManagerException() {
    }

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
