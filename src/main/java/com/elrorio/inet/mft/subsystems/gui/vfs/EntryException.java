/*
 * Checked exception with no message or cause, created from outside only through the EmptyMarker
 * constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class EntryException extends Exception {
    private EntryException() {
    }

    EntryException(EmptyMarker marker) {
        this();
    }
}
