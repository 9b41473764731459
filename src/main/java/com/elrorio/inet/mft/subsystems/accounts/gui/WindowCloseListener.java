/*
 * Forwards a window-closing event to the AccountNameDialog it holds by calling that dialog's
 * onWindowClosing method.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final AccountNameDialog dialog;

    WindowCloseListener(AccountNameDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent event) {
        dialog.onWindowClosing();
    }

}
