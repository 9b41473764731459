/*
 * Calls cancel on the given DataLossPreventionDialog when a window this adapter is registered on
 * starts closing; every other window event keeps WindowAdapter's empty default.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DataLossWindowAdapter extends WindowAdapter {
   final DataLossPreventionDialog dialog;

   DataLossWindowAdapter(DataLossPreventionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      this.dialog.cancel();
   }
}
