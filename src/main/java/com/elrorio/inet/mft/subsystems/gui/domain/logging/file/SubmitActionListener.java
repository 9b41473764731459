/*
 * Routes submit-button clicks to the panel's onShowError, which the controller handles by opening
 * the variable chooser.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitActionListener implements ActionListener {

  final LogFilePanel logFilePanel;

  SubmitActionListener(LogFilePanel logFilePanel) {
    this.logFilePanel = logFilePanel;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    this.logFilePanel.onShowError();
  }
}
