/*
 * Error dialog for manager operations that turns a Throwable into a user message and details text
 * from a resource bundle. handleError rethrows its argument inside try so that catch clauses sort
 * it by type: manager I/O failures, remote failures with a code, and anything else. The inherited
 * getters then supply the localized title and button texts from the same bundle.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ManagerErrorDialog extends DetailedErrorDialog {

    /**
     * Decoded once at class load: entry 7 names the bundle, entry 5 is a key prefix, entry 4 is a
     * format pattern, and the rest are resource keys.
     */
    private static final String[] labels =
        {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };

    public ManagerErrorDialog(Component parent) {
        super(parent, new Resources(labels[7]));
    }

    /**
     * Call before showing the dialog, because the message and details are stored through
     * setMessage and setDetails.
     */
    public void handleError(Throwable e) {
        try {
            // Rethrowing lets the catch order pick the branch; the specific manager types must
            // stay ahead of Throwable or they would never be reached.
            throw e;
        } catch (Manager.ManagerIOException x) {
            setMessage(resources.getString(labels[1]));
            // The original throwable goes to the details, so its own information stays visible.
            setDetails(e);
        } catch (Manager.ManagerRemoteException x) {

            // The per-code key is the prefix plus the numeric code, so each remote error code can
            // have its own message.
            String code = labels[5] + x.code;
            // If the bundle has a message for this code it is used alone; otherwise the generic
            // message is filled with the code and description.
            setMessage(resources.contains(code) ? resources.getString(code) : resources.getString(labels[2], x.code, x.description));
            // The details text is labels[4] used as a format pattern with description first and
            // details second.
            setDetails(String.format(labels[4], x.description, x.details));

        } catch (Throwable x) {
            // Any other throwable gets the generic message, with the throwable itself as details.
            setMessage(resources.getString(labels[3]));
            setDetails(x);
        }
    }

    @Override
    protected String getTitle() {
        return resources.getString(labels[9]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(labels[6]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        // The mnemonic is read as a single character from the bundle entry rather than as a
        // string.
        return resources.getChar(labels[8]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(labels[0]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(labels[10]);
    }

    public static boolean stopEarly;

    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] array) {
        // The key for each position repeats every five characters, from its index modulo 5.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 8;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
