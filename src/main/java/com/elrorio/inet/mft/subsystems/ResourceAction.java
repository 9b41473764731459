/*
 * Action built from a Resources object and a key through its superclass; every activation calls
 * notifyEdit on the contact list panel it was created for.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ResourceAction
extends ApplicationAction {
    final ContactListPanel outer;

    ResourceAction(ContactListPanel panel, Resources r, String key) {
        super(r, key);
        this.outer = panel;
    }

    public void actionPerformed(ActionEvent e) {
        this.outer.notifyEdit();
    }
}
