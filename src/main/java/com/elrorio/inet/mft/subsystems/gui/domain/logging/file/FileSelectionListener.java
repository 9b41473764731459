/*
 * These are the callbacks FileChooserDialog calls for an approved selection, a cancelled chooser
 * and a dismissed error dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

public interface FileSelectionListener {

    void onFileSelected(String path);

    void onSelectionCancelled();

    void onErrorDismissed();

}
