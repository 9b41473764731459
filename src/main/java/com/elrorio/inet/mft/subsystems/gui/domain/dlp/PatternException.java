/*
 * Checked exception thrown when the pattern is empty or fails Pattern.compile.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class PatternException extends Exception {

}
