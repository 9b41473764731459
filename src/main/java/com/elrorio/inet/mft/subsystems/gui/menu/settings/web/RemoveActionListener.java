/*
 * Forwards every action event it receives to the editor's onRemoveClicked and ignores the event's
 * details; CacheSettingsEditor registers it on its remove button.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener
  implements ActionListener
{
  final CacheSettingsEditor editor;
  
  RemoveActionListener(CacheSettingsEditor paramCacheSettingsEditor)
  {
    this.editor = paramCacheSettingsEditor;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent) {
    this.editor.onRemoveClicked();
  }
}
