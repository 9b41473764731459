package com.elrorio.inet.mft.subsystems;

class StatusDialogListener
  implements DialogListener
{
  final StatusDialog statusDialog;
  
  StatusDialogListener(StatusDialog paramStatusDialog)
  {
    this.statusDialog = paramStatusDialog;
  }
  
  public void accepted(SettingsAccessor paramSettingsAccessor)
  {
    this.statusDialog.fireAccepted();
  }
  
  public void dismissed()
  {
    this.statusDialog.fireDismissed();
  }
}
