package com.elrorio.inet.mft.subsystems.adhoctransfer;

/**
 * Indicates a message-only exception.
 *
 */
public class AdHocTransferMessageException extends AdHocTransferException {

    /**
     * Constructor.
     * @param message The message.
     */
    public AdHocTransferMessageException(String message) {
        super(message);
    }
}
