/*
 * Abstract base for a labelled editor of one property descriptor whose value is held as a string;
 * subclasses supply getValue, setValue and clear. The constructor derives a display name from the
 * property name and uses a marked label when the descriptor is required. verify checks that a
 * required value is non-empty and reports a failure through ComponentVerifier with a message
 * naming the property.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import javax.swing.JLabel;

public abstract class PropertyPanel extends StandardPanel {

    protected final EventContext context;
    protected final PropertyDescriptor descriptor;
    protected final boolean required;
    protected final String displayName;
    protected final JLabel label;

    private static final String requiredMessageKey = "";
    private static final String namePattern = "";
    private static final String replacement = "";

    protected PropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        // The display name is the property name with every namePattern match replaced by
        // replacement; both the label and the verification message use it.
        displayName = this.descriptor.propertyName.replaceAll(namePattern, replacement);
        required = this.descriptor.required;
        label = required ? new MarkedLabel(displayName) : new JLabel(displayName);
    }

    @Override
    public String getName() {
        // The component name is the display name with all spaces removed.
        return displayName.replaceAll(" ", "");
    }

    public abstract String getValue();
    public abstract void setValue(String value);

    public void verify() throws VerificationException {
        // Focus is requested before the check, so this panel already has focus when a failure is
        // reported.
        requestFocus();

        if (required) {
            // getValue must not return null here, or length() throws NullPointerException.
            ComponentVerifier.isTrue(
                    getValue().length() > 0,
                    this,
                    new StringResource(context, requiredMessageKey).toString(displayName)
            );
        }
    }

    public abstract void clear();

    @Override
    public void setEnabled(boolean b) {
    }
}
