/*
 * Window adapter that passes the window's close request to the image dialog's onClose; all other
 * window events keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter2 extends WindowAdapter {

    WindowClosingAdapter2(ImageDialog imagedialog) {
        dialog = imagedialog;
    }

    public void windowClosing(WindowEvent windowevent) {
        dialog.onClose();
    }

    final ImageDialog dialog;
}
