/*
 * Forwards focus-gained events to PropertiesTablePanel.handleFocusChange. Focus loss is ignored,
 * since FocusAdapter leaves that method empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EmailFocusAdapter extends FocusAdapter {

  final PropertiesTablePanel outer;

  EmailFocusAdapter(PropertiesTablePanel propertiesTablePanel) {
    super();
    this.outer = propertiesTablePanel;
  }

  @Override
  public void focusGained(FocusEvent focusEvent) {
    outer.handleFocusChange(focusEvent);
  }
}
