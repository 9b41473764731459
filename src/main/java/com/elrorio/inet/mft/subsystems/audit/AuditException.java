/*
 * Checked exception for audit subsystem errors; each of its four constructors passes an optional
 * message and cause straight to Exception.
 */
package com.elrorio.inet.mft.subsystems.audit;

/**
 * Exception for audit subsystem errors.
 *
 * @see StoreException
 */
public class AuditException extends Exception {

    public AuditException() {
    }

    public AuditException(String message) {
        super(message);
    }

    public AuditException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuditException(Throwable cause) {
        super(cause);
    }

}
