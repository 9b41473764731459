/*
 * The contract AftpReverseProxyController implements: apply checks and submits a panel,
 * buildDescriptor reads a panel into a descriptor, and fill writes a descriptor back.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.resources.ResourceDescriptor;

public interface PanelController {

    void apply(AftpReverseProxyPanel panel);

    ResourceDescriptor buildDescriptor(AftpReverseProxyPanel panel);

    void fill(AftpReverseProxyPanel panel, ResourceDescriptor resourceDescriptor);
}
