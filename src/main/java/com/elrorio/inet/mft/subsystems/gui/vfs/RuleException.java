/*
 * Checked exception with no message or cause, created from outside only through the EmptyMarker
 * constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class RuleException extends Exception {
    private RuleException() {
    }

    RuleException(EmptyMarker marker) {
        this();
    }
}
