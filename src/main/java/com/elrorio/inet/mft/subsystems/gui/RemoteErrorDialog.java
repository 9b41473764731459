/*
 * Error dialog for remote operations that turns a Throwable into a localized message and details
 * text. handleError rethrows its argument so catch clauses sort it into manager I/O failures,
 * remote failures and everything else, and the overridden getters read the dialog title and button
 * texts from the same bundle.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class RemoteErrorDialog extends DetailedErrorDialog {

    /**
     * Decoded once at class load: entry 0 names the resource bundle and the other entries are keys
     * looked up in it.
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
            decode(toChars(""))
        };

    /**
     * The bundle is built from labels[0] and handed to the base dialog, which exposes it as
     * resources.
     */
    public RemoteErrorDialog(Component parent) {
        super(parent, new Resources(labels[0]));
    }

    /**
     * Call before showing the dialog, because the message and details are stored through
     * setMessage and setDetails.
     */
    public void handleError(Throwable e) {
        try {
            // Rethrowing sends the argument through the catch order, so the two manager types must
            // stay ahead of Throwable.
            throw e;
        } catch (Manager.ManagerIOException x) {
            setMessage(resources.getString(labels[4]));
            // The whole exception becomes the details, not only its message.
            setDetails(e);
        } catch (Manager.ManagerRemoteException x) {
            // The remote description fills the localized message, and the remote details string
            // alone becomes the details text.
            setMessage(resources.getString(labels[3], x.description));
            setDetails(x.details);
        } catch (Throwable x) {
            // Every other throwable gets a generic message with the throwable as details.
            setMessage(resources.getString(labels[5]));
            setDetails(x);
        }
    }

    @Override
    protected String getTitle() {
        return resources.getString(labels[2]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(labels[1]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        // The mnemonic is read from the bundle as one character.
        return resources.getChar(labels[7]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(labels[8]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(labels[6]);
    }


    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] array) {
        // Keys repeat every five positions, chosen by index modulo 5; positions 0 and 2 share a
        // key.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 112;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
