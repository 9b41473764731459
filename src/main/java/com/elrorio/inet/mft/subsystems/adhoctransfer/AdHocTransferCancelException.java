package com.elrorio.inet.mft.subsystems.adhoctransfer;

/**
 * Indicates a cancellation.
 *
 */
public class AdHocTransferCancelException extends AdHocTransferException {

    /** Constructor. */
    public AdHocTransferCancelException() {
    }

    /**
     * Constructor.
     * @param cause The exception cause.
     */
    public AdHocTransferCancelException(Throwable cause) {
        super(cause);
    }
}
