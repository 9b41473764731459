/*
 * Makes the owning FtpConfigurationPanel recompute its cipher suites on every item change, whether
 * the item was selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsItemListener implements ItemListener {

    OptionsItemListener(FtpConfigurationPanel owner) {
        this.owner = owner;
    }

    final FtpConfigurationPanel owner;
    public void itemStateChanged(ItemEvent e) {
        owner.updateCipherSuitesFor();
    }
}
