package com.elrorio.inet.ssh.authentication;

/**
 * Thrown when SSH user authentication fails.
 */
public class AuthenticationException extends java.io.IOException {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * Copies the cause's message, so a null cause throws NullPointerException here.
     */
    public AuthenticationException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
