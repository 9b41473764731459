/*
 * Makes the owning AftpTransportSettingsPanel recompute its cipher suites on every item state
 * change, whether the item was selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TransportItemListener implements ItemListener {

    TransportItemListener(AftpTransportSettingsPanel owner) {
        this.owner = owner;
    }

    final AftpTransportSettingsPanel owner;

    public void itemStateChanged(ItemEvent e) {
        owner.updateCipherSuites();
    }

}
