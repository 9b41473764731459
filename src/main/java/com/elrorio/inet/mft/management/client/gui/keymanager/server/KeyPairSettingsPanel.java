/*
 * Collects the settings for a new key pair as one wizard step: an alias text field, an algorithm
 * combo box and a key size combo box, each on its own row of a GridBagPanel. The constructor
 * builds the rows, puts the title and help text in the banner, and then applies the border and the
 * clipboard menu. Callers read the choices through getAlias, getAlgorithm and getKeySize, and
 * isCorrect checks that the alias is not empty.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyPairSettingsPanel
    extends AbstractWizardPanel
    implements WizardPanel {

    /**
     * Public title resource key; toString resolves it through the context, and the constructor
     * shows that text as the banner heading.
     */
    public static final String title =
        decode(toXorChars(""));

    public static final String helpText =
        decode(toXorChars(""));

    private static final String aliasLabelKey =
        decode(toXorChars(""));

    private static final String algorithmLabelKey =
        decode(toXorChars(""));

    private static final String keySizeLabelKey =
        decode(toXorChars(""));

    private static final String errorTitleKey =
        decode(toXorChars(""));

    private static final String aliasRequiredKey =
        decode(toXorChars(""));

    private static final String[] algorithms = new String[] {
        decode(toXorChars("")),
        decode(toXorChars(""))};
    /**
     * Key size choices of 1024 and 2048, stored as Integer objects because getKeySize casts the
     * selected item back to Integer.
     */
    private static final Integer[] keySizes = new Integer[] {
        new Integer(1024),
        new Integer(2048)};

    private static final int fieldColumns = 15;

    private final JTextField aliasField;
    private final JComboBox algorithmCombo;
    private final JComboBox keySizeCombo;

    public KeyPairSettingsPanel(EventContext eventContext) {
        super(eventContext, new GridBagPanel());
        GridBagPanel panel = (GridBagPanel)contentPanel;
        aliasField = new JTextField(fieldColumns);
        // The alias row uses a MarkedLabel while the other rows use a plain JLabel; the alias is
        // also the only field that isCorrect checks.
        panel.addLine(
            new MarkedLabel(
                new StringResource(context, aliasLabelKey).toString()),
            aliasField);
        algorithmCombo = new JComboBox(algorithms);
        panel.addLine(
            new JLabel(
                new StringResource(context, algorithmLabelKey).toString()),
            algorithmCombo);
        keySizeCombo = new JComboBox(keySizes);
        panel.addLine(
            new JLabel(
                new StringResource(context, keySizeLabelKey).toString()),
            keySizeCombo);
        // toString resolves the title key through context, which the superclass constructor has
        // already set.
        banner.showMessage(
            toString(),
            new StringResource(context, helpText).toString());
        initLayout();
    }

    private void initLayout() {
        applyBorder();
        bindClipboardMenu();
    }

    private void bindClipboardMenu() {
        Registry.getClipboardMenuController().bind(aliasField);
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public String getAlgorithm() {
        // The cast holds because the combo box is filled only from the String array algorithms.
        return (String)algorithmCombo.getSelectedItem();
    }

    public int getKeySize() {
        // A JComboBox built from a non-empty array starts with its first item selected, so the
        // unboxing here gets 1024 until the user changes it.
        return ((Integer)keySizeCombo.getSelectedItem()).intValue();
    }

    public boolean isCorrect() {
        try {
            // When the alias is empty, the catch block shows a Notification with the exception's
            // message, moves focus to the component the exception names, and returns false.
            ComponentVerifier.notEmpty(aliasField, aliasRequiredKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * Returns the string's chars unchanged unless the string has exactly one char; only that
     * single char is XORed with a fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (int) 'X';
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        // XORs each char of the given array in place, using a key chosen by position modulo five,
        // and then interns the result; an empty array gives an empty string.
        int k = chars.length;
        char[] kChars = chars;
        for (int i = 0; (k = k) > i; ++i) {
            int x = 88;
            switch (i % 5) {
                case 0:
                    x = 50;
                    break;
                case 1:
                    x = 123;
                    break;
                case 2:
                    x = 127;
                    break;
                case 3:
                    x = 94;
                    break;
                //case 4 => 88
            }
            kChars[i] ^= x;
        }
        return new String(kChars).intern();
    }
}
