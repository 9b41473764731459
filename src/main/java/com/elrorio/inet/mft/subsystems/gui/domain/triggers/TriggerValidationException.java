/*
 * Checked exception that carries only a message and adds no state of its own.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

class TriggerValidationException extends Exception {

    TriggerValidationException(String message) { super(message); }
}
