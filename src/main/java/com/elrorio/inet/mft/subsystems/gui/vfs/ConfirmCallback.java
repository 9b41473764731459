/*
 * Receives the outcome of a confirmation: the confirmed descriptor, or a decline that carries no
 * data.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface ConfirmCallback {
   void onConfirm(VirtualFileDescriptor descriptor);

   void onDecline();
}
