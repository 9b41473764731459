/*
 * Shows one of two modal error boxes over the owner component and then notifies the caller through
 * a CloseCallback. Both boxes use the same title key and take their message text from a Resources
 * bundle created in the constructor. All bundle and message keys come from the static strings
 * table, which is built once at class load. Because showMessageDialog blocks until the user closes
 * the box, the callback always runs after the alert is gone.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AlertDialogs {

    private final Component owner;
    private final Resources resources;
    /**
     * Index 0 names the resource bundle, index 1 is the title key shared by both alerts, and
     * indices 2 and 3 are the message keys for the second and first alert.
     */
    private static final String[] strings = {
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask(""))};

    public AlertDialogs(Component owner) {
        this.owner = owner;
        this.resources = new Resources(strings[0]);
    }

    public void showFirstAlert(CloseCallback closeCallback) {
        JOptionPane.showMessageDialog(owner, 
                resources.getString(strings[3]),
                resources.getString(strings[1]),
                JOptionPane.ERROR_MESSAGE);
        // The modal call above returns only when the box is closed, so dismiss never runs while
        // the alert is still showing.
        closeCallback.dismiss();
    }

    public void showSecondAlert(CloseCallback closeCallback) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[2]),
                resources.getString(strings[1]),
                JOptionPane.ERROR_MESSAGE);
        // Same order as showFirstAlert: the message box first, then the callback.
        closeCallback.dismiss();
    }

    /**
     * A one-character input is XORed with 69 before it reaches decode. Input of any other length
     * is passed on unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 69);
        }
        return chars;
    }

    // XORs each character with a five-value rolling key.
    private static String decode(char[] chars) {
        // The key depends only on the position modulo 5, so positions 0, 5, 10 and so on all use
        // the same key.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning returns the pooled instance, so each key is shared with any equal string
        // constant.
        return new String(chars).intern();
    }
}
