/*
 * Action listener that sends every action event to runSelected on its TriggerController owner and
 * ignores the event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        owner.runSelected();
    }

    final TriggerController owner;

    PanelActionListener(TriggerController owner)
    {
        super();
        this.owner = owner;
    }
}
