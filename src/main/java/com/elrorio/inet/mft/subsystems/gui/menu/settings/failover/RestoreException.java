/*
 * Checked exception with no message; the argument only selects the package-visible constructor and
 * is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class RestoreException extends Exception{
    private RestoreException(){
    }
    RestoreException(NullPlaceholder nullPlaceholder) {
        this();
    }
}
