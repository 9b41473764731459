/*
 * Calls onOk on the AccessForm given at construction whenever the action it is registered on
 * fires; the event object is never read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionListener implements ActionListener {

    final AccessForm form;

    ThirdActionListener(final AccessForm form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.form.onOk();
    }

}
