package com.elrorio.inet.mft.subsystems;

/**
 * Thrown when a subsystem can't carry out an operation.
 */
public class SubsystemException extends Exception {

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public SubsystemException(Throwable cause) {
        super(cause);
    }
}
