/*
 * An ActionListener that ignores the event's details and calls fireAction on its ActionPanel for
 * every action it receives.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener
  implements ActionListener
{
  final ActionPanel panel;
  
  ForwardingActionListener(ActionPanel paramActionPanel)
  {
    this.panel = paramActionPanel;
  }
  
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    this.panel.fireAction();
  }
}
