package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Thrown when the credentials are refused.
 */
public class InvalidCredentialsException extends AuthenticationException {

    /**
     * Carries no message and no cause, so callers can go only by its type.
     */
    public InvalidCredentialsException() {
    }
}
