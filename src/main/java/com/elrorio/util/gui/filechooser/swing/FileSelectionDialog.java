package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Lets the user choose a file in the standard file chooser.
 */
public class FileSelectionDialog implements FileSelectionView {
    protected final Component parent;

    public FileSelectionDialog(Component parent) {
        this.parent = parent;
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        // A new chooser each time, so no directory or filter carries over between calls.
        JFileChooser chooser = createChooser();
        // Cancel, an error, or no file chosen all count as cancelled.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            listener.onSelect(this, chooser.getSelectedFile());
        } else {
            listener.onCancel(this);
        }
    }

    /**
     * Creates the chooser shown; subclasses set its title, filters and accessory.
     */
    protected JFileChooser createChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return chooser;
    }
}
