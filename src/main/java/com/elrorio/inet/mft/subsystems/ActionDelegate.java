/*
 * GUI action built from a resource key; when it is activated it only asks the owning contact list
 * panel to begin an add through notifyAdd.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ActionDelegate extends ApplicationAction {

        public void actionPerformed(ActionEvent event) {
            panel.notifyAdd();
        }

        ActionDelegate(ContactListPanel panel, Resources res, String key) {
            super(res, key);
            this.panel = panel;
        }

        final ContactListPanel panel;
    }
