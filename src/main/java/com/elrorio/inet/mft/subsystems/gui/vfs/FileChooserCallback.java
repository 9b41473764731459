/*
 * Receives a file chooser's outcome: an error, a chosen file name, or dismissal.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface FileChooserCallback {

    void onError();

    void onFileChosen(String filename);

    void onDismissed();
}
