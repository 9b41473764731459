package com.elrorio.inet;

/**
 * A request needs a logged-in session.
 */
public class NotAuthenticatedException extends Exception {

    /**
     * The message text goes to Exception as given.
     */
    public NotAuthenticatedException(String message) {
        super(message);
    }
}
