/*
 * Checked exception that declares no members, message or cause of its own.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class ValidationException extends Exception {

}
