package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseAdapter extends MouseAdapter {

    final TemplateDialog templateDialog;

    ListMouseAdapter(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    /**
     * locationToIndex picks the nearest row even for clicks below the last item. It returns -1
     * only when the list is empty.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int newSelection = templateDialog.keyList.locationToIndex(e.getPoint());
        templateDialog.selectKey(newSelection);
    }
}
