/*
 * Adapts the settings panel's callbacks to StatusDialog. handle signals acceptance through
 * fireAccepted and ignores its accessor argument; complete signals dismissal through
 * fireDismissed.
 */
package com.elrorio.inet.mft.subsystems;

class StatusDialogListener
  implements ConnectionSettingsListener
{
  final StatusDialog statusDialog;
  
  StatusDialogListener(StatusDialog paramStatusDialog)
  {
    this.statusDialog = paramStatusDialog;
  }
  
  public void handle(SettingsAccessor paramSettingsAccessor)
  {
    this.statusDialog.fireAccepted();
  }
  
  public void complete()
  {
    this.statusDialog.fireDismissed();
  }
}
