/*
 * Forwards every action event it receives to the editor's onAddClicked and ignores the event's
 * details; CacheSettingsEditor registers it on its add button.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener
  implements ActionListener
{
  final CacheSettingsEditor editor;
  
  AddActionListener(CacheSettingsEditor paramCacheSettingsEditor)
  {
    this.editor = paramCacheSettingsEditor;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent) {
    this.editor.onAddClicked();
  }
}
