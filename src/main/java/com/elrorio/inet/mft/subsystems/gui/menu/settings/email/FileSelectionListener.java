/*
 * Callback for EmailFileDialogs: a chosen path, a cancel, or a dismissed message dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface FileSelectionListener {

  void onFileSelected(String path);

  void onCancelled();

  void onConfirmed();
}
