/*
 * Collects the settings for a new key on one wizard page: a required user name, an email, a key
 * size and an algorithm. The constructor first lets the superclass set up, then lays the labels
 * and inputs out in the inherited content panel. It then fills the banner and label texts through
 * StringResource lookups and binds both text fields to the shared clipboard menu controller.
 * isCorrect only checks the user name, so callers should run it before reading the getters. Every
 * lookup key and layout constraint comes from the strings table, which a static initializer builds
 * by passing each entry through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PgpKeyGenerationPanel extends AbstractWizardPanel {

    /**
     * The combo box starts on the first entry, so getKeySize returns 1024 until the user picks
     * another size.
     */
    private static final Integer[] keySizes = new Integer[] {
            new Integer(1024),
            new Integer(2048)};
    /**
     * This array is initialized before the static block that fills strings, so it relies only on
     * the two static helpers and must never read strings.
     */
    private static final String[] algorithms = new String[] {
            xorDecode( toXorChars("")),
            xorDecode( toXorChars(""))};
    /**
     * The user name gets the marked label because it is the only field isCorrect requires.
     */
    private final JLabel userNameLabel = new MarkedLabel();
    private final JTextField userNameField = new JTextField(15);
    private final JLabel emailLabel = new JLabel();
    private final JTextField emailField = new JTextField(15);
    private final JLabel keySizeLabel = new JLabel();
    private final JComboBox keySizeComboBox = new JComboBox(keySizes);
    private final JLabel algorithmLabel = new JLabel();
    private final JComboBox algorithmComboBox = new JComboBox(algorithms);

    public PgpKeyGenerationPanel(EventContext context) {
        // buildUi uses the inherited context, banner and contentPanel, so it is called only after
        // super(...) has returned.
        super(context, new JPanel());
        buildUi();
    }

    public String getUserName() {
        return userNameField.getText();
    }

    public String getEmail() {
        return emailField.getText();
    }

    public int getKeySize() {
        // The cast holds because each item in the model is an Integer from keySizes. A JComboBox
        // is not editable unless it is set so, which means the user cannot type some other value.
        return ((Integer)keySizeComboBox.getSelectedItem()).intValue();
    }

    public String getAlgorithm() {
        // A combo box built from a non-empty array starts with its first item selected, so with
        // this model the selected item is not null.
        return algorithmComboBox.getSelectedItem().toString();
    }

    public boolean isCorrect() {
        // When verification fails, the panel shows a Notification titled by strings[0] with the
        // exception's message, moves focus to the component that the exception names, and returns
        // false.
        try {
            ComponentVerifier.notEmpty(userNameField, strings[1]);
        } catch (VerificationException e) {
            new Notification(context, strings[0], e.getMessage()) .show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private void localize() {
        // Each text is resolved through StringResource against the panel's event context, keyed by
        // an entry of strings. The banner receives strings[10] and strings[6].
        banner.showMessage(new StringResource(context, strings[10]).toString(), new StringResource(context, strings[6]).toString());
        userNameLabel.setText(new StringResource(context, strings[8]).toString());
        emailLabel.setText(new StringResource(context, strings[7]).toString());
        keySizeLabel.setText(new StringResource(context, strings[9]).toString());
        algorithmLabel.setText(new StringResource(context, strings[11]).toString());
    }

    private void buildUi() {
        layoutComponents();
        localize();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(userNameField);
        Registry.getClipboardMenuController().bind(emailField);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order. Here the layout
        // constraints are empty and strings[3] and strings[4] shape the columns and rows.
        contentPanel.setLayout(new MigLayout("", strings[3], strings[4]));
        contentPanel.add(userNameLabel);
        // Both text fields share the component constraint strings[2]; the key size box uses
        // strings[5].
        contentPanel.add(userNameField, strings[2]);
        contentPanel.add(emailLabel);
        contentPanel.add(emailField, strings[2]);
        contentPanel.add(keySizeLabel);
        contentPanel.add(keySizeComboBox, strings[5]);
        contentPanel.add(algorithmLabel);
        contentPanel.add(algorithmComboBox);
    }

    /**
     * Holds lookup keys and layout constraints by index. The static block fills all twelve slots;
     * each slot is set on its own, so the order of the assignments does not matter.
     */
    private static final String[] strings;

    static {
        String[] localStrings = new String[12];
        localStrings[8] = xorDecode( toXorChars(""));
        localStrings[9] = xorDecode( toXorChars(""));
        localStrings[10] = xorDecode( toXorChars(""));
        localStrings[11] = xorDecode( toXorChars(""));
        localStrings[0] = xorDecode( toXorChars(""));
        localStrings[1] = xorDecode( toXorChars(""));
        localStrings[2] = xorDecode( toXorChars(""));
        localStrings[3] = xorDecode( toXorChars(""));
        localStrings[4] = xorDecode( toXorChars(""));
        localStrings[5] = xorDecode( toXorChars(""));
        localStrings[6] = xorDecode( toXorChars(""));
        localStrings[7] = xorDecode( toXorChars(""));
        strings = localStrings;
    }
    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Together with xorDecode, a lone character is XORed with 127 and then, at index 0, with
        // 41. Strings of any other length skip this step.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 127);
        return chars;
    }
    // Decodes the characters in place with a five-value repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int n = 0, p = chars.length; n < p; ++n) {
            int key;
            // The key is chosen by index modulo 5. For example, index 7 gives 7 % 5 = 2 and so key
            // 63, while index 9 falls through to the default, 127.
            switch (n % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[n] =
            (char)(chars[n] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return (new String(chars)).intern();
    }
}
