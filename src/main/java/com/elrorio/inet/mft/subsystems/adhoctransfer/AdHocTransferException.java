package com.elrorio.inet.mft.subsystems.adhoctransfer;

/**
 * Indicates a general ad hoc transfer error.
 *
 */
public class AdHocTransferException extends Exception {

    public static int flag;

    /**
     * Wraps a given throwable in an ad hoc transfer exception unless the throwable is an
     * ad hoc transfer exception that is returned unmodified.
     * @param throwable The throwable to wrap.
     * @return An ad hoc transfer exception.
     */
    public static AdHocTransferException wrap(Throwable throwable) {
        return throwable instanceof AdHocTransferException ? (AdHocTransferException) throwable : new AdHocTransferException(throwable);
    }

    /** Constructor. */
    public AdHocTransferException() {

    }

    /**
     * Constructor.
     * @param message The exception message.
     */
    public AdHocTransferException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message The exception message.
     * @param cause The exception cause.
     */
    public AdHocTransferException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * @param cause The exception cause.
     */
    public AdHocTransferException(Throwable cause) {
        super(cause);
    }
}
