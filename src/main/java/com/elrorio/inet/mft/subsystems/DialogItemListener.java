/*
 * Makes each item state change on the component it is added to call refresh on the owning
 * SubsystemConfigDialog.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DialogItemListener implements ItemListener {

    final SubsystemConfigDialog outer;

    DialogItemListener(SubsystemConfigDialog outer) {
        this.outer = outer;
    }

    public void itemStateChanged(ItemEvent e) {
        outer.refresh();
    }

}
