/*
 * Forwards a window-closing event to the SubsystemConfigDialog's onClosing method; WindowAdapter's
 * empty defaults ignore every other window event.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter {

    final SubsystemConfigDialog dialog;

    WindowClosingAdapter(SubsystemConfigDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent windowEvent) {
        dialog.onClosing();
    }

}
