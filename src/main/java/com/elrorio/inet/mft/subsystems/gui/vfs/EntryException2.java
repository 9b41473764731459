/*
 * Checked exception that exists only to wrap another exception as its cause.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class EntryException2 extends Exception {

    EntryException2(Exception cause) {
        super(cause);
    }

}
