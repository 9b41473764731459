/*
 * Asks for the path of one key file and for a password that isCorrect does not check. The path can
 * be typed or picked with a browse button whose file chooser filters on keyExtensions.
 * getKeyFilePath returns the text exactly as entered, with no suffix added. Label, banner and
 * layout texts come from a strings table decoded in a static initializer. Both that table and
 * keyExtensions are ready before any instance exists, which the browseButton field initializer
 * relies on.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PgpPrivateKeyPanel extends AbstractWizardPanel {

    /**
     * The path gets the marked label because it is the only field isCorrect requires.
     */
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(15);
    /**
     * Instance field initializers run after super(...) returns, so this.context is already usable
     * here. Each panel builds one chooser, and the action is given pathField to fill.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(new StringResource(this.context, strings[4]).toString(), (char)0, createFileChooser(), pathField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(15);

    public PgpPrivateKeyPanel(EventContext context) {
        super(context, new JPanel());
        buildUi();
    }

    public String getKeyFilePath() {
        // Returns the raw field text; an empty string is possible if isCorrect was not run first.
        return pathField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            // On a VerificationException the panel shows a Notification titled by strings[1],
            // focuses the reported component and returns false.
            ComponentVerifier.notEmpty(pathField, strings[0]);
        } catch (VerificationException e) {
            new Notification(context, strings[1], e.getMessage()) .show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * No approve-button text is set here, so this chooser keeps its default button text.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[2]).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[3]).toString(), keyExtensions));
        return chooser;
    }

    private void localize() {
        // The banner receives strings[8] and strings[7], and the two labels receive strings[5] and
        // strings[6].
        banner.showMessage(new StringResource(context, strings[8]).toString(), new StringResource(context, strings[7]).toString());
        pathLabel.setText(new StringResource(context, strings[5]).toString());
        passwordLabel.setText(new StringResource(context, strings[6]).toString());
    }

    private void buildUi() {
        layoutComponents();
        localize();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutComponents() {
        // strings[10] and strings[12] are the column and row constraints. Both inputs use
        // strings[9], and the browse button uses strings[11].
        contentPanel.setLayout(new MigLayout("", strings[10], strings[12]));
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, strings[9]);
        contentPanel.add(browseButton, strings[11]);
        contentPanel.add(passwordLabel);
        contentPanel.add(passwordField, strings[9]);
    }

    /**
     * Holds thirteen lookup keys and constraints by index, all assigned in the block below.
     */
    private static final String[] strings;

    static {
        String[] localStrings = new String[13];
        localStrings[12] = xorDecode( toXorChars(""));
        localStrings[10] = xorDecode( toXorChars(""));
        localStrings[11] = xorDecode( toXorChars(""));
        localStrings[5] = xorDecode( toXorChars(""));
        localStrings[6] = xorDecode( toXorChars(""));
        localStrings[7] = xorDecode( toXorChars(""));
        localStrings[8] = xorDecode( toXorChars(""));
        localStrings[9] = xorDecode( toXorChars(""));
        localStrings[0] = xorDecode( toXorChars(""));
        localStrings[1] = xorDecode( toXorChars(""));
        localStrings[2] = xorDecode( toXorChars(""));
        localStrings[3] = xorDecode( toXorChars(""));
        localStrings[4] = xorDecode( toXorChars(""));
        strings = localStrings;
    }
    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Together with xorDecode, a lone character is XORed with 10 and then, at index 0, with
        // 115.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 10);
        return chars;
    }
    // Decodes the characters in place with a five-value repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int n = 0, p = chars.length; n < p; ++n) {
            int key;
            // For example, index 3 gives key 85, and index 5 wraps back to 5 % 5 = 0 and key 115.
            switch (n % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[n] =
            (char)(chars[n] ^ key);
        }
        return (new String(chars)).intern();
    }
    /**
     * Although this field sits below the static block, it reads no entries of strings; its two
     * entries are decoded during class initialization.
     */
    private static final String[] keyExtensions = new String[] {
        xorDecode( toXorChars("")),
        xorDecode( toXorChars(""))
    };
}
