/*
 * Forwards tree selection changes to SettingsDialog.onSelectionChanged, which shows the page for
 * the selected node.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class SettingsTreeListener
        implements TreeSelectionListener
{

    SettingsTreeListener(SettingsDialog dialog)
    {
        settingsDialog = dialog;
    }

    public void valueChanged(TreeSelectionEvent treeselectionevent)
    {
        settingsDialog.onSelectionChanged(treeselectionevent);
    }

    final SettingsDialog settingsDialog;
}
