/*
 * Checked exception thrown when the username is blank while failover is enabled; the context
 * argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class UsernameException extends Exception {
    private UsernameException() {
        super();
    }
    UsernameException(ValidationContext context) {
        this();
    }
}
