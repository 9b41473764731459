/*
 * Reapplies the expiry spinner limits of EmailAdvancedOptionsPanel whenever the lower-bound
 * spinner changes, keeping lower within upper and step within their gap.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LowerBoundChangeListener implements ChangeListener {

  final EmailAdvancedOptionsPanel outer;

  LowerBoundChangeListener(EmailAdvancedOptionsPanel emailadvancedoptionspanel) {
    super();
    this.outer = emailadvancedoptionspanel;
  }

  public void stateChanged(ChangeEvent changeEvent) {
    outer.updateSpinnerBounds();
  }
}
