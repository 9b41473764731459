/*
 * Shows a directory-only file chooser and a modal error message, and reports each outcome through
 * a FileSelectionListener. The directory from the last approved selection is kept between browse
 * calls, so the next chooser opens there. Dialog titles and messages are looked up in a resource
 * bundle, using keys from the static table. browse also reads the static LogFilePanel.inverted
 * flag and, when AbstractEvent.flipped is set, toggles it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileChooserDialog {

    private final Component parent;
    private final Resources resources;
    /**
     * This is null until the first approved browse. After that, each new chooser starts in the
     * directory the user last approved.
     */
    private File currentDirectory;
    /**
     * The table is built once, when the class loads. Each entry is passed through decodeChars and
     * then decode.
     */
    private static final String[] strings = new String[]{decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars(""))};

    public FileChooserDialog(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[3]);
    }

    /**
     * JOptionPane.showMessageDialog blocks until the user closes the dialog, so onErrorDismissed
     * runs only after that.
     */
    public void showError(FileSelectionListener listener) {
        JOptionPane.showMessageDialog(this.parent, this.resources.getString(strings[1]), this.resources.getString(strings[2]), JOptionPane.ERROR_MESSAGE);
        listener.onErrorDismissed();
    }

    public void browse(FileSelectionListener listener) {
        boolean invertedFlag = LogFilePanel.inverted;
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(this.resources.getString(strings[0]));
        // Only folders can be picked, so the path handed to the listener is always a directory.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(this.currentDirectory != null) {
            chooser.setCurrentDirectory(this.currentDirectory);
        }

        // Any result other than APPROVE_OPTION counts as a cancel, including closing the window.
        if(chooser.showOpenDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
            // The selection is stored before the listener is notified, so the next browse starts
            // in this directory even if the listener fails.
            this.currentDirectory = chooser.getSelectedFile();
            listener.onFileSelected(this.currentDirectory.getAbsolutePath());
            if(invertedFlag) {
                listener.onSelectionCancelled();
            }
        } else {
            listener.onSelectionCancelled();
        }

        if(AbstractEvent.flipped) {
            LogFilePanel.inverted = !invertedFlag;
        }

    }

    /**
     * Input of exactly one character gets an extra XOR before decode runs. Any other length is
     * returned unchanged.
     */
    private static char[] decodeChars(String source) {
        char[] chars = source.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 60;
        }

        return chars;
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, and interns the
     * result.
     */
    private static String decode(char[] chars) {
        int n = chars.length;

        for(int i = 0; i < n; ++i) {
            int steps = i % 5;
            switch(steps) {
            case 0:
                chars[i] ^= 11;
                break;
            case 1:
                chars[i] ^= 89;
                break;
            case 2:
                chars[i] ^= 55;
                break;
            case 3:
                chars[i] ^= 82;
                break;
            default:
                chars[i] ^= 60;
            }
        }

        return (new String(chars)).intern();
    }
}
