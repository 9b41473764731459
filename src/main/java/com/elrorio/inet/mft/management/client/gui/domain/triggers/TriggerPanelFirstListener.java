/*
 * ActionListener that sends every action event to the dialog's OK handler, without reading the
 * event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerPanelFirstListener implements ActionListener {

    /**
     * The dialog that receives every call.
     */
    final TriggerDialog dialog;

    TriggerPanelFirstListener(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        dialog.onOk();
    }

}
