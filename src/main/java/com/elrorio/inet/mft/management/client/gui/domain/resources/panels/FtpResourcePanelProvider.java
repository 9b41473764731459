/*
 * Supplies FTP resource panels to the resource GUI. The editor and view hooks install an
 * FtpResourcePanel or an FtpResourceDisplay only when the host's descriptor is an
 * FtpResourceDescriptor, and leave the host untouched otherwise. The new-resource hook always
 * installs a fresh FtpResourcePanel. Both editor and new panels receive the context and the key
 * aliases from getKeyAliases.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourcePanelProvider extends ResourcePanelProvider {

    public FtpResourcePanelProvider(EventContext context) {
        super(context);
    }

    public void addEditorPanel(ResourceFormBuilder formBuilder) {
        ResourceDescriptor descriptor = formBuilder.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor)
            formBuilder.setPanel(new FtpResourcePanel(context, getKeyAliases(), (FtpResourceDescriptor) descriptor));
    }

    public void addViewPanel(DescriptorPanelHost hostPanel) {
        ResourceDescriptor descriptor = hostPanel.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor)
            hostPanel.setPanel(new FtpResourceDisplay((FtpResourceDescriptor) descriptor));
    }

    public void addNewPanel(DefaultPanelHost host) {
        host.setPanel(new FtpResourcePanel(context, getKeyAliases(), true));
    }
}
