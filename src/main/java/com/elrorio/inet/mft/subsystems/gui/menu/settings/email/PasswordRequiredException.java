/*
 * Checked exception raised when the service is enabled but the secondary field is empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class PasswordRequiredException extends Exception {

  private PasswordRequiredException() {
    super();
  }

  /* synthetic */PasswordRequiredException(EmailAccessMarker emailaccessmarker ) {
    this();
  }
}
