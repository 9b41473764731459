package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 * A browse button's action: opens a file chooser on the path of a text field and writes the chosen path back into it.
 */
public class FileChooserAction extends AbstractAction {
    private final JFileChooser chooser;
    private final JTextComponent pathField;

    public FileChooserAction(String name, char mnemonic, JFileChooser chooser, JTextComponent pathField) {
        super(name);
        Assert.notNull(chooser);
        Assert.notNull(pathField);
        this.chooser = chooser;
        this.pathField = pathField;
        // A zero char means no mnemonic. Letters are stored upper-cased because MNEMONIC_KEY takes
        // a key code; for example, 'b' becomes 66, the code of 'B'.
        if (mnemonic != 0) {
            putValue(MNEMONIC_KEY, (int) Character.toUpperCase(mnemonic));
        }
    }

    public void actionPerformed(ActionEvent event) {
        String path = pathField.getText().trim();
        // A blank field leaves the chooser's previous selection in place.
        if (path.length() > 0) {
            chooser.setSelectedFile(new File(path));
        }
        // With no event, or a source that is not a Component, the dialog gets no parent.
        Component parent = event != null && event.getSource() instanceof Component ? (Component) event.getSource() : null;
        // Cancelling, or approving with nothing selected, leaves the field unchanged.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            pathField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
