/*
 * Progress dialog whose bar spins without a known end and whose title is picked from a resource
 * bundle by a flag set at construction. The constructor stores the flag before calling init, and
 * the overridden init and initProgressBar add the title and indeterminate mode to the base
 * dialog's setup.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;

import java.awt.Component;

public class IndeterminateProgressDialog extends ProgressBarDialog {

    /**
     * Decoded once at class load: entry 0 names the resource bundle, and entries 1 and 2 are the
     * two title keys.
     */
    private static final String[] labels =
        {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))
        };

    private final Resources resources = new Resources(labels[0]);

    private final boolean useAlternateTitle;

    /**
     * With useAlternateTitle true the title comes from key labels[1], otherwise from labels[2].
     */
    public IndeterminateProgressDialog(Component parent, boolean useAlternateTitle) {
        super(parent);

        this.useAlternateTitle = useAlternateTitle;

        // init runs only after the flag is assigned, so updateTitle reads the value the caller
        // passed.
        init();
    }

    @Override
    protected void init() {
        // Base setup runs first so that dialog exists before its title is set.
        super.init();

        updateTitle();
    }

    private void updateTitle() {
        dialog.setTitle(resources.getString(useAlternateTitle ? labels[1] : labels[2]));
    }

    @Override
    protected void initProgressBar() {
        super.initProgressBar();

        // Indeterminate mode makes the bar animate without a progress value, since no completion
        // amount is reported.
        bar.setIndeterminate(true);
    }

    public static int instanceCount;

    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] array) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, so index 5
        // reuses the key of index 0.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 114;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
