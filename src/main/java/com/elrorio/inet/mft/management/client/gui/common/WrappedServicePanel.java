/*
 * Wizard page built around an existing ServiceSelector component. The selector becomes the content
 * panel, the banner shows the given title and description, and the ServiceSelector calls and
 * isCorrect are forwarded to it; applyChanges does nothing here.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JPanel;

public class WrappedServicePanel extends AbstractWizardPanel implements ServiceSelector {

    public WrappedServicePanel(EventContext context, String title, String description, ServiceSelector selector) {
        // The selector must be a JPanel; otherwise the cast fails while the super call's argument
        // is evaluated, before anything else on the page is set up.
        super(context, (JPanel) selector);
        banner.showMessage(title, description);

        initialize();
    }

    private void initialize() {
        applyBorder();
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return ((ServiceSelector) contentPanel).matches(descriptor);
    }

    public ServiceDescriptor getService() {
        return ((ServiceSelector) contentPanel).getService();
    }

    public void selectService(ServiceDescriptor descriptor) {
        ((ServiceSelector) contentPanel).selectService(descriptor);
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        return ((ServiceSelector) contentPanel).isCorrect();
    }

    @Override
    public String toString() {
        return contentPanel.toString();
    }
}
