/*
 * Checked exception thrown when the host is blank while failover is enabled; the context argument
 * is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class HostException extends Exception {
    private HostException() {
        super();
    }
    HostException(ValidationContext context) {
        this();
    }
}
