/*
 * Listener that hides a HelpDialog when the dialog reports closing; it stores its
 * TriggerHelpProvider owner but does not use it in onClose.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpDialog;

class HelpDialogCloser
    implements HelpDialog.Listener
{

    public void onClose(HelpDialog dialog)
    {
        dialog.hide();
    }

    final TriggerHelpProvider owner;

    HelpDialogCloser(TriggerHelpProvider owner)
    {
        super();
        this.owner = owner;
    }
}
