/*
 * Shows the error dialogs and the logo file picker for the web settings step, and reports each
 * outcome back through a LogoChooserListener. Each error method shows a modal JOptionPane error
 * under one shared title key and then calls onFailure on the given listener. The listener
 * therefore hears of the failure only after the user dismisses the dialog. The resource keys are
 * rebuilt once, when the class loads, by decodeChars and decodeString, and one of them names the
 * Resources bundle that the constructor opens.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.ImageFileChooser;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ErrorDialogs {

    private final Component parent;
    private final Resources resources;

    /**
     * Filled during static initialization, before any constructor runs. Entry 0 is the shared
     * dialog title and entry 3 is the bundle name, so the position of each entry is significant.
     */
    private static final String[] resourceKeys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public ErrorDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(resourceKeys[3]);
    }

    public void showHostMissing(LogoChooserListener source) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[1]), resources.getString(resourceKeys[0]), JOptionPane.ERROR_MESSAGE);
        source.onFailure();
    }

    public void showPortMissing(LogoChooserListener source) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[4]), resources.getString(resourceKeys[0]), JOptionPane.ERROR_MESSAGE);
        source.onFailure();
    }

    public void showKeyAliasMissing(LogoChooserListener source) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[6]), resources.getString(resourceKeys[0]), JOptionPane.ERROR_MESSAGE);
        source.onFailure();
    }

    /**
     * Opens an image chooser over parent. An approved file goes to onFileChosen, while a cancelled
     * or dismissed chooser goes to onCancel.
     */
    public void chooseLogoFile(LogoChooserListener source) {
        ImageFileChooser chooser = new ImageFileChooser(resources.getString(resourceKeys[2]));
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            source.onFileChosen(chooser.getSelectedFile());
            if (!CacheSettingsEditor.breakFlag) {
                return;
            }
        }
        source.onCancel();
    }

    public void showLoadFailure(LogoChooserListener source, String message) {
        // Unlike the other errors, this one passes the caller's detail text to getString together
        // with the message key.
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[5], message), resources.getString(resourceKeys[0]), JOptionPane.ERROR_MESSAGE);
        source.onFailure();
    }

    /**
     * First pass: a string of exactly one character is XORed with the constant that decodeString
     * applies at every fifth position. Longer strings pass through unchanged. decodeString then
     * reworks the array in place, so a single character is XORed twice.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five constants, chosen by index mod 5; for example,
     * index 7 gives 7 % 5 = 2 and uses case 2. The result is interned, so equal keys share one
     * String instance.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int j = chars.length;

        while (i < j) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 29;
                    break;
                case 1:
                    chars[i] ^= 4;
                    break;
                case 2:
                    chars[i] ^= 28;
                    break;
                case 3:
                    chars[i] ^= 5;
                    break;
                default:
                    chars[i] ^= '\\';
            }
            i++;
        }

        return new String(chars).intern();
    }
}
