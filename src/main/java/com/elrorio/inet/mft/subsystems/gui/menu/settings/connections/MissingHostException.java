/*
 * Checked exception without a message that EditConnectionController throws for an empty host.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class MissingHostException extends Exception {
    private MissingHostException() {
    }

    MissingHostException(ConstructorMarker marker) {
        this();
    }
}
