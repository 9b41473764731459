/*
 * Forwards every action event to the action panel's fireTest method, ignoring the event's
 * contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener2
    implements ActionListener
{

    RefreshActionListener2(ActionPanel actionpanel)
    {
        panel = actionpanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        panel.fireTest();
    }

    final ActionPanel panel;
}
