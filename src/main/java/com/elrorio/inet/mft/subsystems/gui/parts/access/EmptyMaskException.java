/*
 * Checked signal that the trimmed mask field holds no characters at all.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

class EmptyMaskException
  extends Exception {

  EmptyMaskException() { }

}
