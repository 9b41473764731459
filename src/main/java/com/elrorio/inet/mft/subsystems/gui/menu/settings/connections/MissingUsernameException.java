/*
 * Checked exception without a message that EditConnectionController throws for an empty username.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class MissingUsernameException extends Exception {
    private MissingUsernameException() {
    }

    MissingUsernameException(ConstructorMarker marker) {
        this();
    }
}
