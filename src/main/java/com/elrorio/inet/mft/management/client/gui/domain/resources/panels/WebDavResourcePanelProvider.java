/*
 * Supplies WebDAV resource panels to three kinds of host: an editor panel and an info view, both
 * built from the host's descriptor, and an empty editable panel for a new resource. The editor and
 * view methods set a panel only when the descriptor is a WebDavResourceDescriptor and otherwise
 * leave the host untouched.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavResourcePanelProvider extends ResourcePanelProvider {

    public WebDavResourcePanelProvider(EventContext context) {
        super(context);
    }

    @Override
    public void addEditorPanel(ResourceFormBuilder builder) {
        ResourceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            builder.setPanel(new WebDavResourcePanel(context, (WebDavResourceDescriptor) descriptor));
        }
    }

    @Override
    public void addViewPanel(DescriptorPanelHost host) {
        ResourceDescriptor descriptor = host.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            host.setPanel(new WebDavResourceInfo((WebDavResourceDescriptor) descriptor));
        }
    }

    /**
     * Unlike the other two methods, this one never checks a descriptor; it always sets a new
     * editable panel.
     */
    @Override
    public void addNewPanel(DefaultPanelHost host) {
        host.setPanel(new WebDavResourcePanel(context, true));
    }

}
