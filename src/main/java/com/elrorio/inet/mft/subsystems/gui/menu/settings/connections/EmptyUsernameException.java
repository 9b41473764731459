/*
 * Checked exception without a message that NewConnectionController throws for an empty user.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class EmptyUsernameException extends Exception {

    private EmptyUsernameException() {
    }

    EmptyUsernameException(ConnectionsMarker marker) {
        this();
    }
}
