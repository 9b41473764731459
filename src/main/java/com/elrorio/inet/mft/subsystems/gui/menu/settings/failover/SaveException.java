/*
 * Checked exception with no message; the constructor argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class SaveException extends Exception{
    private SaveException(){
    }
    SaveException(NullPlaceholder nullPlaceholder) {
        this();
    }
}
