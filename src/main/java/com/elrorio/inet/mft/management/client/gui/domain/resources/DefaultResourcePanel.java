/*
 * Wraps a ResourceTypePanel as a wizard step. The constructor creates that panel as the content
 * panel and puts its localized name and description into the banner. Every ResourceEditor and
 * Verifiable call, plus toString, is forwarded by casting contentPanel back to ResourceTypePanel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DefaultResourcePanel extends AbstractWizardPanel implements ResourceEditor {

    /**
     * isNew becomes the type panel's typeChangeEnabled flag, so the type combo box can only be
     * changed when it is true.
     */
    public DefaultResourcePanel(EventContext ctx, boolean isNew) {
        super(ctx, new ResourceTypePanel(ctx, isNew));
        ResourceTypePanel panel = (ResourceTypePanel) contentPanel;
        // panel.toString returns the name that ResourceTypePanel resolved through StringResource,
        // which becomes the banner title.
        banner.showMessage(panel.toString(), panel.getDescription());
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ResourceTypePanel) contentPanel).accepts(descriptor);
    }

    public ResourceDescriptor getDescriptor() {
        return ((ResourceTypePanel) contentPanel).getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        ((ResourceTypePanel) contentPanel).setDescriptor(descriptor);
    }

    public boolean isCorrect() {
        return ((ResourceTypePanel) contentPanel).isCorrect();
    }
    
    @Override
    public String toString() {
        return contentPanel.toString();    
    }

}
