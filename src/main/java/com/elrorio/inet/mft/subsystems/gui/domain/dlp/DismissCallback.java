/*
 * ErrorNotifier calls this after its modal error box closes.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface DismissCallback {
    void dismiss();
}
