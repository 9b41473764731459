/*
 * Reapplies the expiry spinner limits of EmailAdvancedOptionsPanel whenever the upper-bound
 * spinner changes, pulling lower and step back within the new upper value.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UpperBoundChangeListener implements ChangeListener {

  final EmailAdvancedOptionsPanel outer;

  UpperBoundChangeListener(EmailAdvancedOptionsPanel emailadvancedoptionspanel) {
    super();
    this.outer = emailadvancedoptionspanel;
  }

  public void stateChanged(ChangeEvent changeEvent) {
    outer.updateSpinnerBounds();
  }
}
