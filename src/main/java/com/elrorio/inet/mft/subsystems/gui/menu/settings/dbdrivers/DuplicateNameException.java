/*
 * Checked signal, carrying no message, that an entered driver name is already in the list.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

class DuplicateNameException extends Exception {
    private DuplicateNameException() {
    }

    DuplicateNameException(ExceptionToken token) {
        this();
    }
}
