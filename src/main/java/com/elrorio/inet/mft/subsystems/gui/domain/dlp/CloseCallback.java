/*
 * AlertDialogs calls this after its modal alert has been closed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface CloseCallback {
    void dismiss();
}
