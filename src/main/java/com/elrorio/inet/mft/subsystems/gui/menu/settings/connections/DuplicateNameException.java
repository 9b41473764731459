/*
 * Checked exception without a message that NewConnectionController throws when a new name matches
 * an existing connection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class DuplicateNameException extends Exception {

    private DuplicateNameException() {
    }

    DuplicateNameException(ConnectionsMarker marker) {
        this();
    }
}
