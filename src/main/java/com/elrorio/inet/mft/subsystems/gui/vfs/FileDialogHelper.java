/*
 * Shows the error boxes and the directory chooser used while picking a folder, and reports each
 * outcome to a FileChooserCallback. Each message method shows a modal error box with its own
 * resource text and a shared title, then calls onError. chooseFile opens a directories-only
 * chooser in the last chosen directory; on approval it remembers that directory and passes its
 * absolute path to onFileChosen, while a cancelled or failed chooser calls onDismissed.
 * lastDirectory belongs to the instance, so reusing one helper keeps the starting folder between
 * calls.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileDialogHelper {

    private final Component owner;
    private final Resources resources;

    /**
     * Null until the first approved choice; after that, the chooser opens in this directory.
     */
    private File lastDirectory;

    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public FileDialogHelper(Component owner) {
        this.owner = owner;
        // The resource bundle name comes from the string table, which static initialisation has
        // filled before any constructor runs.
        this.resources = new Resources(encodedStrings[3]);
    }

    public void showFailure(FileChooserCallback fileChooserCallback) {
        // showMessageDialog blocks until the user closes the box, so onError runs only after that.
        JOptionPane.showMessageDialog(owner, resources.getString(encodedStrings[0]), resources.getString(encodedStrings[1]), JOptionPane.ERROR_MESSAGE);
        fileChooserCallback.onError();
    }

    public void showWarning(FileChooserCallback fileChooserCallback) {
        JOptionPane.showMessageDialog(owner, resources.getString(encodedStrings[4]), resources.getString(encodedStrings[1]), JOptionPane.ERROR_MESSAGE);
        fileChooserCallback.onError();
    }

    public void showInvalid(FileChooserCallback fileChooserCallback) {
        JOptionPane.showMessageDialog(owner, resources.getString(encodedStrings[2]), resources.getString(encodedStrings[1]), JOptionPane.ERROR_MESSAGE);
        fileChooserCallback.onError();
    }

    public void chooseFile(FileChooserCallback fileChooserCallback) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(encodedStrings[5]));
        // Only directories can be selected, so the path passed on is a folder.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (lastDirectory != null) {
            chooser.setCurrentDirectory(lastDirectory);
        }

        // Cancel and error return a value other than APPROVE_OPTION and fall through to
        // onDismissed.
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(owner)) {
            File target = chooser.getSelectedFile();
            // The chosen directory itself, not its parent, becomes the next starting point.
            lastDirectory = target;
            fileChooserCallback.onFileChosen(target.getAbsolutePath());
            if (!EntryListPanel.breakEarly) {
                return;
            }
        }
        fileChooserCallback.onDismissed();
    }

    /**
     * Only a one-character string has its character XORed here; other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xC;
        }
        return chars;
    }

    // Decodes a string obfuscated with a repeating five-key XOR
    private static String xorDecode(char[] encoded) {
        // Changes the array in place, picking the key by i % 5, so index 6 takes the case 1 key.
        for (int i = 0, len = encoded.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x2;
                    break;
                case 1:
                    key = 0x25;
                    break;
                case 2:
                    key = 0x6D;
                    break;
                case 3:
                    key = 0x37;
                    break;
                default:
                    key = 0xC;
                    break;
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }

}
