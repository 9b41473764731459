package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Thrown when an authentication service can't authenticate credentials.
 */
public class AuthenticationException extends Exception {

    /**
     * The no-message form. The other two constructors carry a message or a cause.
     */
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
