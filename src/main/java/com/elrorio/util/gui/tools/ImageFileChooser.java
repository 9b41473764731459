package com.elrorio.util.gui.tools;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A file chooser for the images Java can read, with a preview of the selected image.
 */
public class ImageFileChooser extends JFileChooser {
    /**
     * Side length of the square preview area in pixels; larger images are scaled down to fit it.
     */
    private static final int PREVIEW_SIZE = 150;

    public ImageFileChooser(String filterDescription) {
        setFileSelectionMode(FILES_ONLY);
        setFileFilter(new SimpleFileFilter(filterDescription, imageExtensions()));
        final JLabel preview = new JLabel();
        preview.setHorizontalAlignment(SwingConstants.CENTER);
        preview.setPreferredSize(new Dimension(PREVIEW_SIZE, PREVIEW_SIZE));
        setAccessory(preview);
        // The preview is refreshed on every selection change; a change to no file clears it.
        addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                preview.setIcon(createPreview((File) event.getNewValue()));
            }
        });
    }

    /**
     * Returns null for no file, for a directory and for a file that cannot be read as an image.
     */
    public static ImageIcon createPreview(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ImageIcon icon = new ImageIcon(file.getPath());
        // ImageIcon reports a width of -1 when the file could not be loaded, so a width of zero or
        // less means there is nothing to show.
        if (icon.getIconWidth() <= 0) {
            return null;
        }
        if (icon.getIconWidth() > PREVIEW_SIZE || icon.getIconHeight() > PREVIEW_SIZE) {
            boolean wide = icon.getIconWidth() >= icon.getIconHeight();
            // The longer side becomes 150 and the other gets -1 so the aspect ratio is kept, e.g.
            // 600x300 becomes 150x75 and 300x600 becomes 75x150.
            icon = new ImageIcon(icon.getImage().getScaledInstance(wide ? PREVIEW_SIZE : -1, wide ? -1 : PREVIEW_SIZE,
                    Image.SCALE_SMOOTH));
        }
        return icon;
    }

    private static String[] imageExtensions() {
        // Both cases of every suffix are listed, e.g. "png" gives ".png" and ".PNG", so a filter
        // that compares extensions exactly accepts either case.
        String[] suffixes = ImageIO.getReaderFileSuffixes();
        String[] extensions = new String[suffixes.length * 2];
        for (int i = 0; i < suffixes.length; i++) {
            extensions[2 * i] = '.' + suffixes[i].toLowerCase();
            extensions[2 * i + 1] = '.' + suffixes[i].toUpperCase();
        }
        return extensions;
    }
}
