/*
 * Wizard page that wraps a ServiceChoicePanel. It builds the panel from the constructor arguments,
 * shows the panel's name and description in the banner, and forwards the ServiceSelector calls and
 * isCorrect to it, so Next is enabled only when the selected service's selector is correct.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

public class ServiceChoiceWizardPanel extends AbstractWizardPanel implements ServiceSelector {
    public ServiceChoiceWizardPanel(EventContext context, String name, String description, String comboLabel, ServiceSelector[] selectors, boolean enabled) {
        super(context, new ServiceChoicePanel(name, description, comboLabel, selectors, enabled));

        // contentPanel still holds the ServiceChoicePanel created in the super call, which is why
        // this cast and the ones below hold.
        ServiceChoicePanel servicePanel = (ServiceChoicePanel) contentPanel;
        banner.showMessage(servicePanel.toString(), servicePanel.getDescription());

        initialize();
    }

    private void initialize() {
        applyBorder();
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return ((ServiceChoicePanel) contentPanel).matches(descriptor);
    }

    public ServiceDescriptor getService() {
        return ((ServiceChoicePanel) contentPanel).getService();
    }

    public void selectService(ServiceDescriptor descriptor) {
        ((ServiceChoicePanel) contentPanel).selectService(descriptor);
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        return ((ServiceChoicePanel) contentPanel).isCorrect();
    }

    @Override
    public String toString() {
        return contentPanel.toString();
    }
}
