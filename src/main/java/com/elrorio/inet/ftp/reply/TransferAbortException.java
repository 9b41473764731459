package com.elrorio.inet.ftp.reply;

/**
 * Aborts a transfer that would exceed the space it may use.
 */
public class TransferAbortException extends TransferListenerException {
}
