package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.awt.Component;

/**
 * The dialog that chooses a logo image for the web client, with a preview of the selected image.
 */
public class LogoFileSelectionDialog extends PreviewFileSelectionDialog {
    /**
     * Adds nothing to PreviewFileSelectionDialog; the parent is passed on unchanged.
     */
    public LogoFileSelectionDialog(Component parent) {
        super(parent);
    }
}
