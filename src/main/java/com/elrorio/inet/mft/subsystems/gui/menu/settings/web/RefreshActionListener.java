/*
 * Forwards every action event it receives to the editor's onRefreshClicked and ignores the event's
 * details; CacheSettingsEditor registers it on its refresh button.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener
  implements ActionListener
{
  final CacheSettingsEditor editor;
  
  RefreshActionListener(CacheSettingsEditor paramCacheSettingsEditor)
  {
    this.editor = paramCacheSettingsEditor;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent) {
    this.editor.onRefreshClicked();
  }
}
