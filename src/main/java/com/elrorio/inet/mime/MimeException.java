package com.elrorio.inet.mime;

/**
 * Malformed or unsupported MIME content.
 */
public class MimeException extends Exception {

    public MimeException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying parse or encoding failure stays attached.
     */
    public MimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
