/*
 * Shows message boxes and a file-open chooser over a parent component, reporting each outcome to a
 * FileChooserCallback. Dialog texts come from a Resources bundle whose name and keys sit in a
 * static string table built once at class load. The chooser remembers the folder of the last
 * approved file so the next chooser opens there.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class LogDialogs {

    private final Component parent;
    private final Resources resources;
    /**
     * Parent folder of the last approved file; null until the first approval, and it can become
     * null again if a chosen file has no parent.
     */
    private File lastDirectory;
    /**
     * Built once at class load; index 3 names the resource bundle and the other entries are keys
     * into it.
     */
    private static final String[] strings;
    static {
        strings = (new String[] { 
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) 
        });
    }
    public LogDialogs(Component parent)
    {
        this.parent = parent;
        resources = new Resources(strings[3]);
    }

    public void showInfo(FileChooserCallback callback)
    {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[4]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        callback.onDone();
    }

    public void showError(FileChooserCallback callback, Throwable e)
    {
        // Falls back to toString when the throwable has no message, so a message-less exception
        // still shows its class name.
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2], message), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        // The message dialog is modal, so onDone runs only after the user closes it.
        callback.onDone();
    }

    public void chooseFile(FileChooserCallback callback)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[0]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if(lastDirectory != null)
            chooser.setCurrentDirectory(lastDirectory);
        // Blocks until the modal chooser closes; anything other than approval, such as Cancel,
        // closing the window or an error, ends in onCancel.
        int button = chooser.showOpenDialog(parent);
        if(button == JFileChooser.APPROVE_OPTION)
        {
            File selected = chooser.getSelectedFile();
            lastDirectory = selected.getParentFile();
            callback.onFileSelected(selected.getAbsolutePath());
            // After a selection the method returns unless LogPanel.abortFlag is set; when it is
            // set, onCancel follows onFileSelected.
            if(!LogPanel.abortFlag)
                return;
        }
        callback.onCancel();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String name)
    {
        // Only a one-character input is changed here, in place; longer input passes through
        // unchanged to decodeString.
        char x[] = name.toCharArray();
        if(x.length == 1)
            x[0] ^= 123;
        return x;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char chars[])
    {
        // The key for each character is picked by its position modulo 5; for example, position 7
        // gives 7 % 5 = 2 and takes the case 1/2 key. The array is overwritten in place.
        int n = chars.length;
        for(int i = 0; n > i; i++)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 2;
                break;

            case 1:
            case 2:
                key = 56;
                break;

            case 3:
                key = 110;
                break;

            default:
                key = 123;
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        // Interned so that equal table entries share one String instance.
        return (new String(chars)).intern();
    }
}
