/*
 * Makes the owning WebDavConfigPanel refresh its language table only when an item becomes
 * selected. Deselection events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionStateListener implements ItemListener {
    private final WebDavConfigPanel owner;

    public SelectionStateListener(WebDavConfigPanel owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            owner.refreshLanguageTable();
        }
    }
}
