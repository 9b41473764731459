/*
 * Wraps a Swing menu item whose text and mnemonic come from resource keys and whose click or
 * accelerator calls a SelectionListener. Setup runs once in the constructor: text, mnemonic and a
 * plain font first, then the accelerator and an action listener that routes events back through
 * performAction. Callers place getMenuItem in a menu and switch it on and off with enable and
 * disable.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuEntry {

    /**
     * The bundle name is decoded once per class, and every entry then opens its own Resources with
     * it.
     */
    private static final String keyName = decryptString(xorChars(""));

    private final Resources resources = new Resources(keyName);

    /**
     * Created with the instance, so it exists before initialize configures it.
     */
    private final JMenuItem menuItem = new JMenuItem();

    private final String textKey;
    private final String mnemonicKey;
    private final KeyStroke accelerator;
    /**
     * The only field not declared final, but the shown code assigns it only in the constructor.
     */
    private SelectionListener action;

    /**
     * All four arguments are required, and Assert.notNull rejects null before any of them is
     * stored.
     */
    public MenuEntry(String textKey, String mnemonicKey, KeyStroke accelerator, SelectionListener action) {
        Assert.notNull(textKey);
        this.textKey = textKey;

        Assert.notNull(mnemonicKey);
        this.mnemonicKey = mnemonicKey;

        Assert.notNull(accelerator);
        this.accelerator = accelerator;

        Assert.notNull(action);
        this.action = action;

        // Runs last so every key and the accelerator are already assigned when the item is
        // configured.
        initialize();
    }

    public JMenuItem getMenuItem() {
        return menuItem;
    }

    public void enable() {
        menuItem.setEnabled(true);
    }

    public void disable() {
        menuItem.setEnabled(false);
    }

    /**
     * Passes this entry, so one listener can serve several entries and tell them apart.
     */
    protected void performAction() {
        action.handle(this);
    }

    private void initialize() {
        initText();
        initActions();
    }

    private void initText() {
        menuItem.setText(resources.getString(textKey));
        // The mnemonic comes from a bundle entry read as a single character.
        menuItem.setMnemonic(resources.getChar(mnemonicKey));

        initFont();
    }

    private void initActions() {
        menuItem.setAccelerator(accelerator);
        // The listener holds this entry and calls performAction on each action event.
        menuItem.addActionListener(new MenuEntryActionListener(this));
    }

    private void initFont() {
        // Keeps the item's current font family and size but sets the style to plain.
        Font f = menuItem.getFont().deriveFont(Font.PLAIN);
        menuItem.setFont(f);
    }

    public static boolean defaultEnabled;

    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] array) {
        // Each index picks one of five keys by index modulo 5, and the first two keys are the same
        // value.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 83;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
