package com.elrorio.inet.ftp.reply;

/**
 * Follows the progress of a transfer over a data connection.
 */
public interface TransferProgressListener {
    /**
     * Called as data goes through; throwing aborts the transfer.
     *
     * @param bytes the bytes since the last call
     * @param total the bytes since the start
     */
    void dataTransferred(DataTransferMode transfer, long bytes, long total) throws TransferListenerException;

    /**
     * Called once the transfer has ended; <code>error</code> is null where it succeeded.
     */
    void transferCompleted(DataTransferMode transfer, long total, Throwable error);
}
