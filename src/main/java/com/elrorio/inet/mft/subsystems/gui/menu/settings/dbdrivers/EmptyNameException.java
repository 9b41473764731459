/*
 * Checked signal, carrying no data, that an entered driver name was empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

class EmptyNameException extends Exception {
    private EmptyNameException() {
    }

    EmptyNameException(ExceptionToken token) {
        this();
    }
}
