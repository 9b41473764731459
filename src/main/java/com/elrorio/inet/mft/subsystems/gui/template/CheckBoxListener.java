/*
 * Reduces each item event to a boolean that is true only for ItemEvent.SELECTED, and passes it on
 * so the dialog can enable or disable its group combo box.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxListener implements ItemListener {
    final TemplateDialog templateDialog;

    CheckBoxListener(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    public void itemStateChanged(ItemEvent e) {
        templateDialog.onOptionChanged(e.getStateChange() == ItemEvent.SELECTED);
    }
}
