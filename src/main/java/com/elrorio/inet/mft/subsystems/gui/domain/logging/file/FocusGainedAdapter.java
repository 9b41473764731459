/*
 * Forwards focus-gained events from the submit button to the panel, which records the component
 * that lost focus as the insertion target.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedAdapter extends FocusAdapter {

  final LogFilePanel logFilePanel;

  FocusGainedAdapter(LogFilePanel logFilePanel) {
    this.logFilePanel = logFilePanel;
  }

  public void focusGained(FocusEvent focusEvent) {
    this.logFilePanel.onFocusGained(focusEvent);
  }
}
