package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

/**
 * Adds the empty form of its kind of resource to the forms a new resource is chosen from.
 */
public interface DefaultPanelHostListener extends EventHandler {
    void addNewPanel(DefaultPanelHost host);
}
