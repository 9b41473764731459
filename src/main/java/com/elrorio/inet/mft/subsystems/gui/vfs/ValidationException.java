/*
 * Checked exception with no message or cause, created from outside only by passing an EmptyMarker.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class ValidationException extends Exception {
    private ValidationException() {
    }

    ValidationException(EmptyMarker marker) {
        this();
    }
}
