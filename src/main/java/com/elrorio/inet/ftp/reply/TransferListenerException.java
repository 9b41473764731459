package com.elrorio.inet.ftp.reply;

/**
 * Raised by a transfer's listener to abort the transfer.
 */
public class TransferListenerException extends Exception {
    /**
     * This takes no message. Subclasses without constructors of their own reach it implicitly.
     */
    public TransferListenerException() {
    }

    public TransferListenerException(String message) {
        super(message);
    }
}
