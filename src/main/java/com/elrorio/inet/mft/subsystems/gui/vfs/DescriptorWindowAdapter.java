/*
 * Calls onCancel on the given DescriptorForm when a window this adapter is registered on starts
 * closing; other window events keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DescriptorWindowAdapter extends WindowAdapter {
   final DescriptorForm form;

   DescriptorWindowAdapter(DescriptorForm form) {
      this.form = form;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      this.form.onCancel();
   }
}
