package com.elrorio.inet.ftp.reply;

/**
 * Aborts a transfer that a session limit refuses.
 */
public class ReplyException extends TransferListenerException {
}
