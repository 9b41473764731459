/*
 * Turns any ResourceEditor that is also a JPanel into a wizard step. The editor becomes the
 * content panel, the two strings are shown in the banner, and accepts, getDescriptor,
 * setDescriptor, isCorrect and toString are forwarded to that editor unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class DelegatingResourcePanel extends AbstractWizardPanel implements ResourceEditor {

    public DelegatingResourcePanel(EventContext context, String resLabel, String dnLabel, ResourceEditor editor) {
        // The cast throws ClassCastException unless the editor passed in is a JPanel.
        super(context, (JPanel) editor);
        banner.showMessage(resLabel, dnLabel);
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ResourceEditor) contentPanel).accepts(descriptor);
    }
    
    public ResourceDescriptor getDescriptor() {
        return ((ResourceEditor) contentPanel).getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        ((ResourceEditor) contentPanel).setDescriptor(descriptor);
    }

    public boolean isCorrect() {
        return ((ResourceEditor) contentPanel).isCorrect();
    }
    
    @Override
    public String toString() {
        return contentPanel.toString();    
    }

}
