/*
 * Gives an ErrorDialog its title and message, both looked up in the key ring dialog's resources.
 * The resource keys sit in a static table that is decoded once, when the class loads, by toChars
 * and decode.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.gui.error.swing.ErrorDialog;

public class KeyErrorDialog extends ErrorDialog {

    /**
     * Resource keys: index 0 is the message key and index 1 is the title key.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    final KeyRingDialog keyRingDialog;

    ////////////////////////////////////////////////////////////////
    // constructors

    public KeyErrorDialog(KeyRingDialog keyRingDialog) {

        // The key ring dialog's dialog field becomes the parent passed to the superclass. The same
        // object is kept so its resources can be reached later.
        super(keyRingDialog.dialog);
        this.keyRingDialog = keyRingDialog;

    }

    ////////////////////////////////////////////////////////////////
    // overrides

    

    @Override
    protected String getTitle() {

        return keyRingDialog.resources.getString(strings[1]);

    }

    @Override
    protected String getMessage() {

        return keyRingDialog.resources.getString(strings[0]);

    }

    ////////////////////////////////////////////////////////////////
    // string constant decoding

    private static char[] toChars(String value) {

        // Copies the text into a new char array. Only a one-character input gets its char XORed
        // with a fixed mask here, before decode runs.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;

    }

    /**
     * XORs each char in place with one of five keys, picked by the char's index modulo 5, so the
     * keys repeat every five characters. The result is interned.
     */
    private static String decode(char[] chars) {

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();

    }

}
