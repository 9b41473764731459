/*
 * Forwards an action event, such as a button press, to the form's onCancel method; the event
 * object itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiscardActionListener
  implements ActionListener {
 final DescriptorForm form;

 DiscardActionListener(DescriptorForm form) {
   this.form = form;
 }

 public void actionPerformed(ActionEvent event) {
   this.form.onCancel();
 }
}
