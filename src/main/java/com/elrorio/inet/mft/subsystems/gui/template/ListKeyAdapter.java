/*
 * On Enter or Space, reads the current selected index from the dialog's package-visible keyList
 * and hands it to selectKey, which forwards it to the list's onSelect. Other keys are ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ListKeyAdapter extends KeyAdapter {

    final TemplateDialog templateDialog;

    ListKeyAdapter(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            int newSelection = templateDialog.keyList.getSelectedIndex();
            templateDialog.selectKey(newSelection);
        }
    }
}
