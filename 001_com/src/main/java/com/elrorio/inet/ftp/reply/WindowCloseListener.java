package com.elrorio.inet.ftp.reply;

/**
 * Raised by a transfer's listener to abort the transfer.
 */
public class WindowCloseListener extends Exception {
    public WindowCloseListener() {
    }

    public WindowCloseListener(String message) {
        super(message);
    }
}
