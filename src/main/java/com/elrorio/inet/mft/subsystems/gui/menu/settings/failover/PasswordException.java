/*
 * Checked exception thrown when the password is blank while failover is enabled; the context
 * argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class PasswordException extends Exception {
    private PasswordException() {
        super();
    }
    PasswordException(ValidationContext context) {
        this();
    }
}
