/*
 * An ApplicationAction that passes its resources and key only to the superclass constructor. When
 * triggered, it calls notifyRemove on its ContactListPanel and ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class GuiApplicationAction extends ApplicationAction {

    final ContactListPanel outer;

    GuiApplicationAction(ContactListPanel contactListPanel, Resources resources, String s) {
        super(resources, s);
        outer = contactListPanel;
    }

    public void actionPerformed(ActionEvent e) {
        outer.notifyRemove();
    }
}
