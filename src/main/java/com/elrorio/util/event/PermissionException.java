/*
 * Checked exception carrying a permission denial. PermissionRequest stores one through setDenied
 * and rethrows that same instance in assertNotDenied.
 */
package com.elrorio.util.event;

public class PermissionException extends Exception {

    public PermissionException() {
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable cause) {
        super(cause);
    }

    public PermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
