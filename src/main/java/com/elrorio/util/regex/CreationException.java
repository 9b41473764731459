package com.elrorio.util.regex;

/**
 * Thrown when a {@link MatcherFactory} cannot make a matcher of an expression.
 */
public class CreationException extends Exception {

    /**
     * The cause is the failure raised while building the matcher.
     */
    public CreationException(Throwable cause) {
        super(cause);
    }
}
