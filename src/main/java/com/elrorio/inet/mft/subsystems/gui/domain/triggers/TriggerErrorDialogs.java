/*
 * Shows error message boxes over a given owner component, with their texts looked up in a resource
 * bundle. Each of the nine show methods displays a different message under one shared title. Once
 * the user dismisses the box, the method closes the Dismissable it was given. The bundle name and
 * keys come from a static table that is filled when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class TriggerErrorDialogs {

    /**
     * Parent for every message box; JOptionPane places each box relative to it, and a null owner
     * makes it use a default frame.
     */
    private final Component owner;
    private final Resources resources;

    public TriggerErrorDialogs(Component owner) {
        this.owner = owner;
        // Entry 3 of the table is the bundle's base name, and entry 1 is the title used by every
        // message.
        this.resources = new Resources(strings[3]);
    }

    /**
     * showMessageDialog is modal and returns only after the user dismisses the box, so close
     * always runs afterwards; the other eight methods differ only in their message key.
     */
    public void showFirstMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[5]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showSecondMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[4]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showThirdMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[2]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showFourthMessage(Dismissable dismissable) {
        // Message keys do not follow method order: this method uses entry 0, while the sixth to
        // ninth use entries 9, 10, 8 and 7.
        JOptionPane.showMessageDialog(owner, resources.getString(strings[0]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showFifthMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[6]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showSixthMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[9]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showSeventhMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[10]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showEighthMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[8]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    public void showNinthMessage(Dismissable dismissable) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[7]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        dismissable.close();
    }

    // First step of decoding an encoded string constant.
    private static char[] decodeChars(String text) {
        // toCharArray gives a fresh array, so neither helper alters the argument string.
        char[] arr = text.toCharArray();
        // Only a single-character input is changed here: it is XORed with 38, then again with 126
        // at index 0 in decodeString.
        if (arr.length == 1) arr[0] ^= 38;
        return arr;
    }

    // Second step: XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key cycles every five positions, so index 5 reuses 126, the value used at index
            // 0.
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 126 : i % 5 == 1 ? 89 : i % 5 == 2 ? 33 : i % 5 == 3 ? 77 : 38));
        }
        // Interned so that equal constants share one instance.
        return new String(chars).intern();
    }

    /**
     * Eleven constants: the bundle name at 3, the shared title at 1, and nine message keys at 0, 2
     * and 4 to 10.
     */
    private final static String[] strings;
    static {
        String[] s = new String[11];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        s[5] = decodeString(decodeChars(""));
        s[6] = decodeString(decodeChars(""));
        s[7] = decodeString(decodeChars(""));
        s[8] = decodeString(decodeChars(""));
        s[9] = decodeString(decodeChars(""));
        s[10] = decodeString(decodeChars(""));
        // Published only after all eleven slots are set.
        strings = s;
    }
}
