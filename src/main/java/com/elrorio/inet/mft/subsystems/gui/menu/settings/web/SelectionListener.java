/*
 * Forwards combo box item events to the editor's onSelectionChanged only when an item becomes
 * selected, so the DESELECTED event that comes with each change is ignored and the controller is
 * called once.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener
  implements ItemListener
{
  final CacheSettingsEditor editor;
  
  SelectionListener(CacheSettingsEditor paramCacheSettingsEditor)
  {
    this.editor = paramCacheSettingsEditor;
  }
  
  public void itemStateChanged(ItemEvent paramItemEvent) {
    if (paramItemEvent.getStateChange() == ItemEvent.SELECTED) {
      this.editor.onSelectionChanged();
    }
  }
}
