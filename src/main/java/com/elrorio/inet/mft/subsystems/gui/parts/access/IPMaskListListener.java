/*
 * Callbacks from the mask list panel; the panel passes only selected row indices, never -1.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

public interface IPMaskListListener {

  public void onAdd(IPMaskListPanel panel);

  public void onEdit(IPMaskListPanel panel, int row);

  public void onRemove(IPMaskListPanel panel, int row);

}
