/*
 * Forwards every action event from the browse button to the owning panel's onBrowse handler,
 * without reading the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {

  final LogFilePanel logFilePanel;

  BrowseActionListener(LogFilePanel logFilePanel) {
    this.logFilePanel = logFilePanel;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    this.logFilePanel.onBrowse();
  }
}
