/*
 * Sets up an ExceptionDialog opened over the key ring dialog. It takes the dialog title, message
 * text, close-button label and mnemonic, and the show/hide-details captions from the key ring
 * dialog's resources. The resource keys come from a static table decoded once at class load.
 * initI18n writes the texts into the superclass's dialog, messageLabel and closeButton. The two
 * details getters answer on demand.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.gui.error.swing.ExceptionDialog;

public class KeyExceptionDialog extends ExceptionDialog {

    /**
     * Resource keys by index: 0 message, 1 title, 2 close mnemonic, 3 close label, 4 show-details
     * text, 5 hide-details text.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    ////////////////////////////////////////////////////////////////
    // components

    final KeyRingDialog keyRingDialog;

    ////////////////////////////////////////////////////////////////
    // constructors

    public KeyExceptionDialog(KeyRingDialog keyRingDialog) {

        // The key ring dialog's dialog is the parent given to the superclass. The object is kept
        // so that initI18n and the getters can reach its resources.
        super(keyRingDialog.dialog);
        this.keyRingDialog = keyRingDialog;

    }

    ////////////////////////////////////////////////////////////////
    // overrides

    

    @Override
    protected void initI18n() {

        dialog.setTitle(keyRingDialog.resources.getString(strings[1]));
        messageLabel.setText(keyRingDialog.resources.getString(strings[0]));

        closeButton.setText(keyRingDialog.resources.getString(strings[3]));
        // The mnemonic is read as a single char from the resources. The label and the mnemonic use
        // separate keys.
        closeButton.setMnemonic(keyRingDialog.resources.getChar(strings[2]));

    }

    @Override
    protected String getHideDetailsText() {

        // Hide-details uses key 5 and show-details uses key 4. Swapping them would invert the
        // toggle captions.
        return keyRingDialog.resources.getString(strings[5]);

    }

    @Override
    protected String getShowDetailsText() {

        return keyRingDialog.resources.getString(strings[4]);

    }

    ////////////////////////////////////////////////////////////////
    // string constant decoding

    private static char[] toChars(String value) {

        // Copies the input into a new char array. Only a one-character input gets an extra XOR
        // with a fixed mask before decode runs.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;

    }

    private static String decode(char[] chars) {

        // Each char is XORed in place with a key chosen by its index modulo 5, so the five keys
        // cycle along the string. The decoded result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();

    }

}
