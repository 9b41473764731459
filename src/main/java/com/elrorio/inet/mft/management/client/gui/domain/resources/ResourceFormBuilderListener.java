package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

/**
 * Gives the form that edits the builder's resource, when it knows the resource's kind.
 */
public interface ResourceFormBuilderListener extends EventHandler {
    void addEditorPanel(ResourceFormBuilder builder);
}
