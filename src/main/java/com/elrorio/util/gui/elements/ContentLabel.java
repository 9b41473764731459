package com.elrorio.util.gui.elements;

import javax.swing.JLabel;

/**
 * A label that shows a content's value; it is named after the content's resource key.
 */
public class ContentLabel extends JLabel {
    public ContentLabel(String resourceKey, String defaultValue) {
        super(defaultValue);
        // The key becomes the component name, so the label can be found by name.
        setName(resourceKey);
    }
}
