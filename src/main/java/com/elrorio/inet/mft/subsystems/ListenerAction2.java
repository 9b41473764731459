/*
 * Application action created from resources and an id. When performed, it passes the panel fixed
 * at construction to the connection settings listener and ignores the event.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ListenerAction2 extends ApplicationAction {

    final ConnectionSettingsListener listener;
    final ConnectionSettingsPanel panel;

    ListenerAction2(ConnectionSettingsPanel panel, Resources resources, String id, ConnectionSettingsListener listener) {
        super(resources, id);
        this.panel = panel;
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        listener.handle(panel);
    }
}
