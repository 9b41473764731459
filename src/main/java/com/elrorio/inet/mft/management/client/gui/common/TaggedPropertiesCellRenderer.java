package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a language's properties by their display name, or by their tag when they have none.
 */
public class TaggedPropertiesCellRenderer extends DefaultListCellRenderer {
    private final EventContext context;

    public TaggedPropertiesCellRenderer(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The super call sets colors, font and the default text, and returns this renderer. The
        // setText below therefore changes the returned component.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TaggedProperties) {
            TaggedProperties properties = (TaggedProperties) value;
            String displayName = properties.getDisplayName();
            // A null or empty display name falls back to the tag. Values of other types keep the
            // default toString text.
            setText(displayName != null && displayName.length() > 0 ? displayName : properties.getTag());
        }
        return component;
    }
}
