/*
 * Shows the file chooser and two error message dialogs for the email settings, and reports each
 * outcome through a FileSelectionListener. It remembers the folder of the last approved file so
 * the next chooser opens there. All texts come from a Resources bundle named by resourceKeys[3].
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class EmailFileDialogs {

  private final Component parent;
  private final Resources resources;
  /**
   * Null until a file has been approved; after that, the parent folder of the last selection.
   */
  private File currentDirectory;
  private static final String[] resourceKeys;

  static {
    resourceKeys = new String[] { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };
  }

  public EmailFileDialogs(Component parent) {
    super();
    this.parent = parent;
    resources = new Resources(resourceKeys[3]);
  }

  /**
   * Only files can be picked, and on approval the listener receives the absolute path. A cancelled
   * or closed dialog calls onCancelled. After an approval, whether onCancelled also follows
   * depends on PropertiesTablePanel.flag being nonzero.
   */
  public void chooseFile(FileSelectionListener listener) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(resources.getString(resourceKeys[0]));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (currentDirectory != null) {
      chooser.setCurrentDirectory(currentDirectory);
    }
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      // getParentFile gives null for a path with no parent. The null check above then lets the
      // next chooser use its default start folder.
      currentDirectory = selectedFile.getParentFile();
      listener.onFileSelected(selectedFile.getAbsolutePath());
      if (PropertiesTablePanel.flag == 0) {
        return;
      }
    }
    listener.onCancelled();
  }

  public void showError(FileSelectionListener listener) {
    // Message and title come from keys 1 and 2. showMessageDialog blocks, so onConfirmed runs only
    // after the user closes the dialog.
    JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[1]), resources.getString(resourceKeys[2]), JOptionPane.ERROR_MESSAGE);
    listener.onConfirmed();
  }

  public void showWarning(FileSelectionListener listener) {
    // Uses the same title key and error icon as showError, with the message from key 4.
    JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[4]), resources.getString(resourceKeys[2]), JOptionPane.ERROR_MESSAGE);
    listener.onConfirmed();
  }

  // Applies the single-character key to one-character inputs before decoding.
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xc;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-character XOR key.
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 1: {
          ch ^= 0x5e;
          break;
        }
        case 2: {
          ch ^= 0x3e;
          break;
        }
        case 3: {
          ch ^= 0x2d;
          break;
        }
        case 0: {
          ch ^= 0x4a;
          break;
        }
        default: {
          ch ^= 0xc;
        }
      }
      chars[i] = ch;
    }
    return new String(chars).intern();
  }
}
