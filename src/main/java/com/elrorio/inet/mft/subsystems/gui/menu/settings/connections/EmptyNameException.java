/*
 * Checked exception without a message that NewConnectionController throws for an empty name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class EmptyNameException extends Exception {

    private EmptyNameException() {
    }

    EmptyNameException(ConnectionsMarker marker) {
        this();
    }
}
