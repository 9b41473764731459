package com.elrorio;

/**
 * Checked exception that can wrap any other throwable.
 */
public class ApplicationException extends Exception {

    /**
     * returns the throwable itself if it already is an application exception, else wraps it
     *
     * @param ex throwable
     * @return application exception
     */
    public static ApplicationException wrap(final Throwable ex) {
        return (ex instanceof ApplicationException) ? (ApplicationException) ex : new ApplicationException(ex);
    }

    public ApplicationException() {
        super();
    }

    public ApplicationException(final String message) {
        super(message);
    }

    public ApplicationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ApplicationException(final Throwable cause) {
        super(cause);
    }
}
