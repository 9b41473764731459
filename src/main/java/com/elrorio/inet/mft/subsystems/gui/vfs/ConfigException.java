/*
 * Checked exception that only wraps another exception as its cause.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class ConfigException extends Exception {

    ConfigException(Exception cause) {
        super(cause);
    }

}
