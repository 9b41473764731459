/*
 * Checked exception without a message that NewConnectionController throws when the password is
 * empty or differs from its confirmation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class PasswordMismatchException extends Exception {

    private PasswordMismatchException() {
    }

    PasswordMismatchException(ConnectionsMarker marker) {
        this();
    }
}
