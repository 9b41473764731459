/*
 * Outcomes the file chooser helper reports: dismissal, chosen path, or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface FileChooserCallback2 {
    void onDismiss();

    void onFileChosen(String path);

    void onCancelled();
}
