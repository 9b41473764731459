/*
 * Shows the modal error and removal-confirmation dialogs for DLP rules and reports each outcome
 * through a DlpRuleCallback. Message and title keys come from a static string table built at class
 * load and are looked up through a Resources instance created for each dialogs object. Each method
 * blocks on JOptionPane until the user closes the dialog, then calls the callback, so callbacks
 * run on the caller's thread after the dialog is gone.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DlpDialogs {

    //presentation
    private final Component parent;
    private final Resources resources;

    //strings, stored masked and decoded on class load
    private static final String[] strings = new String[]{
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))
    };

    public DlpDialogs(Component parent) {
        this.parent = parent;
        // strings[2] is passed to the Resources constructor, while the other entries are used as
        // keys for getString.
        resources = new Resources(strings[2]);
    }

    public void showSaveError(DlpRuleCallback callback) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[0]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        callback.onDialogClosed();
    }

    public void showLoadError(DlpRuleCallback callback) {
        // Save and load errors share the title key strings[1] and differ only in the message key.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        callback.onDialogClosed();
    }

    public void confirmRemoval(DlpRuleCallback callback, DlpRule rule) {
        // The rule name is passed as an argument to the message lookup, and any answer other than
        // Yes, including closing the dialog, ends in onConfirmCancelled.
        int option = JOptionPane.showConfirmDialog(parent, resources.getString(strings[5], rule.getName()), resources.getString(strings[4]),
                JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            callback.removeRule(rule);
            if (!DlpRulesPanel.confirmed) {
                return;
            }
        }
        callback.onConfirmCancelled();
    }

    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // Only single-character values get this extra XOR before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so index 6 uses the
        // same key as index 1, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
