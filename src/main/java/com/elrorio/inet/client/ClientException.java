package com.elrorio.inet.client;

/**
 * A protocol client failed to talk with its server, or the server refused a command.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level exception as the cause.
     */
    public ClientException(String message, Exception cause) {
        super(message, cause);
    }
}
