/*
 * Asks the user a yes/no question through JOptionPane and reports the answer to a ConfirmCallback.
 * The message is built from a resource key with the descriptor's path as argument, and the title
 * comes from another resource key. Both keys and the bundle name come from a static three-entry
 * table filled at class initialization.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class OverwriteConfirmer {
   private final Component parent;
   private final Resources resources;
   /**
    * Entry 2 names the Resources bundle, entry 0 is the message key and entry 1 the title key.
    */
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public OverwriteConfirmer(Component parent) {
      this.parent = parent;
      this.resources = new Resources(strings[2]);
   }

   public void confirm(ConfirmCallback callback, VirtualFileDescriptor descriptor) {
      // showConfirmDialog blocks until the user answers. A Yes answer passes the descriptor to
      // onConfirm, while No or closing the dialog leads to onDecline. descriptor must not be null,
      // because its path is read first.
      if (JOptionPane.showConfirmDialog(this.parent, this.resources.getString(strings[0], descriptor.getPath()), this.resources.getString(strings[1]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
         callback.onConfirm(descriptor);
         if (!EntryListPanel.breakEarly) {
            return;
         }
      }

      callback.onDecline();
   }

   // First step of decoding the obfuscated string table
   private static char[] toXorChars(String src) {
      char[] dst = src.toCharArray();
      // One-character inputs are XORed with 5 here; together with key 104 at index 0 the net
      // effect is XOR 109.
      if (dst.length == 1) {
         dst[0] ^= 5;
      }

      return dst;
   }

   // Second step: XOR each char with a rotating five-value key
   private static String xorDecode(char[] chars) {
      int n = chars.length;

      // Keys cycle 104, 105, 2, 127, 5 by index modulo 5; for example, index 3 uses 127.
      for(int i = 0; i < n; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
            case 0:
               key = 104;
               break;
            case 1:
               key = 105;
               break;
            case 2:
               key = 2;
               break;
            case 3:
               key = 127;
               break;
            default:
               key = 5;
         }

         chars[i] = (char)(c ^ key);
      }

      return (new String(chars)).intern();
   }
}
