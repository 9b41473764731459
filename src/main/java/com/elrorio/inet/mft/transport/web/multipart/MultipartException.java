package com.elrorio.inet.mft.transport.web.multipart;

/**
 * A multipart request could not be parsed.
 */
public class MultipartException extends Exception {

    /**
     * Keeps the parser's exception as the cause.
     */
    public MultipartException(String message, Throwable cause) {
        super(message, cause);
    }
}
