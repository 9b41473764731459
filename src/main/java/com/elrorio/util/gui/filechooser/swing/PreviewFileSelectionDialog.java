package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.gui.tools.ImageFileChooser;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A file selection dialog with a preview of the selected image.
 */
public class PreviewFileSelectionDialog extends FileSelectionDialog {
    public PreviewFileSelectionDialog(Component parent) {
        super(parent);
    }

    @Override
    protected JFileChooser createChooser() {
        JFileChooser chooser = super.createChooser();
        // Final so the anonymous listener below can update it; 150 by 150 fixes the accessory's
        // size.
        final JLabel preview = new JLabel();
        preview.setHorizontalAlignment(SwingConstants.CENTER);
        preview.setPreferredSize(new Dimension(150, 150));
        chooser.setAccessory(preview);
        // Only selection changes update the preview; the new value may be null when the selection
        // is cleared.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                preview.setIcon(ImageFileChooser.createPreview((File) event.getNewValue()));
            }
        });
        return chooser;
    }
}
