/*
 * Checked exception with no message or cause, only its type.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

class PasswordDialogException extends Exception {

    PasswordDialogException() {
    }

}
