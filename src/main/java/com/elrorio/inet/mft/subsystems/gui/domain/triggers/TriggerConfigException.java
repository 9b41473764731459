/*
 * Checked exception that carries only a message and adds no state of its own.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class TriggerConfigException extends Exception {
    TriggerConfigException(String message) { super(message); }
}
