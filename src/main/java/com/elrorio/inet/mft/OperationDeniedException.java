package com.elrorio.inet.mft;

/**
 * A file operation that a {@link FileOperationRule} denies.
 */
public class OperationDeniedException extends Exception {

    /**
     * Leaves the message null, so use the other constructor to say what was denied.
     */
    public OperationDeniedException() {
    }

    public OperationDeniedException(String message) {
        super(message);
    }
}
