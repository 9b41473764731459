/*
 * Checked exception without a message that NewConnectionController throws for an empty host.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class EmptyHostException extends Exception {

    private EmptyHostException() {
    }

    EmptyHostException(ConnectionsMarker marker) {
        this();
    }
}
