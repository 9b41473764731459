/*
 * Button handler that ignores the event details and forwards every click to the owning dialog's
 * cancel(), which notifies its listener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener    implements ActionListener
{

     CancelListener(ResourceCredentialsDialog dialog)
    {
        outer = dialog;
    }

    public void actionPerformed(ActionEvent ignore)
    {
        outer.cancel();
    }

    final ResourceCredentialsDialog outer;
}
