/*
 * Button handler that ignores the event details and forwards every click to the owning dialog's
 * confirm(), which passes the dialog to its listener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener    implements ActionListener
{

     ConfirmListener(ResourceCredentialsDialog dialog)
    {
        outer = dialog;
    }

    public void actionPerformed(ActionEvent ignore)
    {
        outer.confirm();
    }

    final ResourceCredentialsDialog outer;
}
