/*
 * Callbacks from the edit dialog; Cancel also fires when the window is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

/**
 * Edit dialog events
 */
public interface MaskDialogListener {

  public void onOk(MaskEditDialog dialog);

  public void onCancel(MaskEditDialog dialog);

}
