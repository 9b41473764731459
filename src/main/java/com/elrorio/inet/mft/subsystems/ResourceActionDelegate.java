/*
 * An ApplicationAction built from a Resources instance and a key that, when triggered, calls
 * notifyExport on the ContactListPanel it was created for; the event is ignored.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ResourceActionDelegate extends ApplicationAction {

    final ContactListPanel panel;

    ResourceActionDelegate(ContactListPanel contactlistpanel, Resources resources, String s) {
        super(resources, s);
        panel = contactlistpanel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.notifyExport();
    }
}
