/*
 * Dialog under the application frame that wraps a CredentialsPanel. After it closes, callers read
 * the entered username and password through getters that delegate to the panel. The title key is
 * computed at class load by the two private helpers.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

/**
 * Dialog containing {@link CredentialsPanel} which asks the user for a username and password.
 * <br>
 * This dialog is used in {@link BrowseResourceAction} for FTP and SFTP resources
 * which use credentials.
 * @see StandardDialog
 * @see CredentialsPanel
 */
public class CredentialsDialog extends StandardDialog {

    /**
     * Resolved through StringResource against the constructor's event context.
     */
    private final static String titleKey = fromXorChars(toXorChars(""));

    public CredentialsDialog(EventContext context) {
        super(Registry.getFrame(), new StringResource(context, titleKey).toString(), new CredentialsPanel(context), context);
    }

    /**
     * Casts the inherited content to CredentialsPanel, the type handed to the superclass
     * constructor.
     */
    public String getUsername() {
        return ((CredentialsPanel) content).getUsername();
    }

    /**
     * Same cast as getUsername; the value comes straight from the panel.
     */
    public String getPassword() {
        return ((CredentialsPanel) content).getPassword();
    }


    /**
     * Only a single-character input is XORed, using the key fromXorChars applies where i % 5 == 4.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 30);
        }
        return chars;
    }

    /**
     * XORs every char in place with a key chosen by i % 5, then interns the resulting string.
     */
    private static String fromXorChars(char[] chars) {
        for(int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
