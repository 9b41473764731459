/*
 * Adapts a button press to TriggerDialog: every action event, whatever its content, is forwarded
 * to the dialog's confirm method.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogButtonListener
    implements ActionListener
{

    DialogButtonListener(TriggerDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        dialog.confirm();
    }

    final TriggerDialog dialog;
}
