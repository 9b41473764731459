/*
 * Checked exception the presenter throws when a rule name is empty or already in use.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class NameException extends Exception {

}
