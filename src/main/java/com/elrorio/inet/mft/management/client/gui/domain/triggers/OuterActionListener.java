/*
 * Action listener that sends every action event to its TextInputDialog owner's onCancel and
 * ignores the event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OuterActionListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        owner.onCancel();
    }

    final TextInputDialog owner;

    OuterActionListener(TextInputDialog owner)
    {
        super();
        this.owner = owner;
    }
}
