package com.elrorio.inet.ssh.util.keyreader;

/**
 * Thrown when a key file is not in the format its reader expects.
 */
public class FormatException extends Exception {

    /**
     * Only the message text is kept. The formats build this from the message of the underlying
     * exception, and the cause itself is dropped.
     */
    public FormatException(String message) {
        super(message);
    }
}
