/*
 * Checked exception raised when the service is enabled but the host field is empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class UsernameRequiredException extends Exception {

  private UsernameRequiredException() {
    super();
  }

  /* synthetic */UsernameRequiredException(EmailAccessMarker emailaccessmarker ) {
    this();
  }
}
