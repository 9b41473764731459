/*
 * Provides the dialog for picking a transport service, or for editing one. The constructor used by
 * AddServiceAction builds a wizard from the components that event handlers return for
 * TransportServiceDescriptor. The other constructor wraps the single component returned for a
 * given descriptor. Either way, getSelectedDescriptor reads the result from the dialog content,
 * which must implement ServiceSelector.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceChoiceWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.common.WrappedServicePanel;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceDialog extends StandardDialog {
    
    private static final String dialogTitle = fromXorChars(toXorChars(""));
    private static final String editTitle = fromXorChars(
        toXorChars(""));
    private static final String nameLabel = fromXorChars(toXorChars(""));
    private static final String valueLabel = fromXorChars(toXorChars(""));
    private static final String hintLabel = fromXorChars(toXorChars(""));

    /**
     * Dispatches the component collection event during construction, and the returned components
     * become the wizard's choices. packed is set false together with an explicit 450 by 450 size.
     */
    public ServiceDialog(EventContext context) {
        super(Registry.getFrame(),
            new StringResource(context, dialogTitle).toString(),
            new ServiceChoiceWizardPanel(
                context,
                new StringResource(context, nameLabel).toString(),
                new StringResource(context, valueLabel).toString(),
                new StringResource(context, hintLabel).toString(),
                new ComponentCollectionEvent(context, "", TransportServiceDescriptor.class).dispatch().getComponents(),
                true
            ),
            context
        );
        packed = false;
        setSize(450, 450);
    }

    /**
     * The title is set after super because it is formatted from content, which exists only once
     * the superclass holds the wrapped panel. This form uses a 450 by 400 size.
     */
    public ServiceDialog(EventContext context, ServiceDescriptor descriptor) {
        super(
            Registry.getFrame(),
            "",
            new WrappedServicePanel(
                context, new StringResource(context, nameLabel).toString(),
                new StringResource(context, valueLabel).toString(),
                new ServiceSelectEvent(context, "", descriptor).dispatch().getComponent()
            ),
            context
        );
        setTitle(new StringResource(context, editTitle).toString(content.toString()));
        packed = false;
        setSize(450, 400);
    }

    /**
     * Casts the content, so both content panels must implement ServiceSelector or a
     * ClassCastException follows.
     */
    public ServiceDescriptor getSelectedDescriptor() {
        return ((ServiceSelector) content).getService();
    }

    /**
     * A lone character is XORed with 48; other strings come back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 48;
        return cs;
    }

    // Removes the XOR mask, cycling through five keys by character position.
    private static String fromXorChars(char[] cs) {
        // Works in place and interns the result; position 9 uses key 48 because 9 % 5 is 4.
        for (int i = 0; i < cs.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 48;
                    break;
            }
            cs[i] = (char) (((int) cs[i]) ^ key);
        }
        return new String(cs).intern();
    }
}
