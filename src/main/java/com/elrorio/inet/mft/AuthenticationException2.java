package com.elrorio.inet.mft;

/**
 * Refusal of a password or login by a handler of an {@link AuthenticationEvent}.
 */
public class AuthenticationException2 extends Exception {

    /**
     * The no-argument form leaves the detail message null.
     */
    public AuthenticationException2() {
    }

    public AuthenticationException2(String message) {
        super(message);
    }
}
