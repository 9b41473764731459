/*
 * Sends a window-closing request, such as a click on the title-bar close button, to the owning
 * PromptDialog's onClose.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter2 extends WindowAdapter {

    final PromptDialog outer;

    WindowCloseAdapter2(PromptDialog outer) {
        this.outer = outer;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        outer.onClose();
    }
}
