/*
 * Shows the error pane and the remove-confirmation pane for the mask editor, centred on the given
 * parent, and reports the result to a MessageDialogListener. Titles and messages come from a
 * resource bundle, and the confirmation text is formatted with the mask being removed.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message/confirmation/warning dialogs.
 */
public class MaskMessageDialogs {

  private final Component parent;
  private final Resources resources;

  private static final String[] strings = new String[]{
    decode(xorChars("")), // 0
    decode(xorChars("")), // 1
    decode(xorChars("")), // 2
    decode(xorChars("")), // 3
    decode(xorChars("")) // 4
  };

  public MaskMessageDialogs(Component parent) {
    this.parent = parent;
    resources = new Resources(strings[4]);
  }

  public void showMessage(MessageDialogListener listener) {
    JOptionPane.showMessageDialog(parent, resources.getString(strings[2]),
        resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
    // The listener is notified only after the modal error pane is dismissed, because
    // showMessageDialog blocks until then.
    listener.onMessageShown(this);

  }

  public void confirmRemove(MessageDialogListener listener, MaskIPAccessVerifier.IPMask mask) {
    // Only YES_OPTION counts as consent; choosing No or closing the pane returns a different value
    // and leads to onDeclined.
    if (JOptionPane.showConfirmDialog(parent, resources.getString(strings[0], mask.getMask()),
        resources.getString(strings[1]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      listener.onConfirmed(this);
      if (IPMaskListPanel.toggles == 0) {
        return;
      }
    }
    listener.onDeclined(this);
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=0x7c;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      chars[i] ^= i%5==0 ? 60:i%5==1 ? 90:i%5==2 ? 25:i%5==3 ? 75:124;
    }
    return new String(chars).intern();
  }

}
