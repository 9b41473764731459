/*
 * Shows modal error messages and a directory chooser over one parent component and reports each
 * outcome through a FileChooserCallback2. Texts come from a resource bundle named by one shared
 * constant, and the other constants are keys into that bundle. The two message methods end with
 * onDismiss. chooseFile ends with onFileChosen when a directory is approved and with onCancelled
 * otherwise. The helper keeps the last approved directory, so successive calls on one instance
 * reopen where the user left off.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileChooserHelper {
    private final Component parent;
    private final Resources resources;
    /**
     * Null until the first approved selection, and while null the chooser opens at its own default
     * directory.
     */
    private File lastDirectory;
    private static final String[] strings = {decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))};

    public FileChooserHelper(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[3]);
    }

    public void showMissingFile(FileChooserCallback2 callback) {
        JOptionPane.showMessageDialog(this.parent, this.resources.getString(strings[0]), this.resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        // showMessageDialog is modal and blocks until the user closes the message, so onDismiss
        // runs only after that.
        callback.onDismiss();
    }

    public void showInvalidFile(FileChooserCallback2 callback) {
        JOptionPane.showMessageDialog(this.parent, this.resources.getString(strings[2]), this.resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        callback.onDismiss();
    }

    public void chooseFile(FileChooserCallback2 callback) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(this.resources.getString(strings[4]));
        // Only directories can be picked, so the path handed to onFileChosen names a folder
        // despite the callback's name.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (this.lastDirectory != null) {
            fileChooser.setCurrentDirectory(this.lastDirectory);
        }
        if (fileChooser.showOpenDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            // Remembered so that the next chooseFile call opens inside the directory just chosen.
            this.lastDirectory = selectedFile;
            callback.onFileChosen(selectedFile.getAbsolutePath());
            if (!EntryListPanel.breakEarly) {
                return;
            }
        }
        // A result other than approval, such as cancel or error, reaches this call.
        callback.onCancelled();
    }

    // First step of decoding the obfuscated string constants.
    private static char[] stringToChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1)
            result[0] ^= 83;
        return result;
    }

    // Second step: XOR each char with a key chosen by its position modulo 5.
    private static String decodeString(char[] strChars) {
        for (int i = 0; i < strChars.length; i++) {
            strChars[i] = (char) (strChars[i] ^ (i % 5 == 0 ? 101 : i % 5 == 1 ? 50 : i % 5 == 2 ? 75 : i % 5 == 3 ? 74 : 83));
        }
        return new String(strChars).intern();
    }

}
