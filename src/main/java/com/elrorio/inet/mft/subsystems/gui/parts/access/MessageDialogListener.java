package com.elrorio.inet.mft.subsystems.gui.parts.access;

/**
 * Callbacks reporting what the user did in the mask message dialogs.
 */
public interface MessageDialogListener {

  public void onMessageShown(MaskMessageDialogs dialogs);

  public void onConfirmed(MaskMessageDialogs dialogs);

  public void onDeclined(MaskMessageDialogs dialogs);

}
