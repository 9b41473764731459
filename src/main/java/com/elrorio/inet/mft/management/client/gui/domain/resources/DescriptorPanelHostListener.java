package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

/**
 * Gives the table row of the host's resource, when it knows the resource's kind.
 */
public interface DescriptorPanelHostListener extends EventHandler {
    void addViewPanel(DescriptorPanelHost host);
}
