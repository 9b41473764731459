/*
 * Checked exception without a message that EditConnectionController throws when its password check
 * fails.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class ConfirmPasswordException extends Exception {

    private ConfirmPasswordException() {
    }

    ConfirmPasswordException(ConstructorMarker marker) {
        this();
    }
}
