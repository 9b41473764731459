/*
 * Builds the wizard page where a user names a new key and picks an algorithm and a key size, and
 * exposes those three choices through getters. The constructor adds three label and control rows
 * to a GridBagPanel, fills the banner, then applies the border and clipboard binding. isCorrect
 * checks only that the name field is non-empty; on failure it shows a notification and focuses the
 * failing field. Every label and message is a static string built at class load by toXorChars then
 * xorDecode, and is resolved through StringResource against the panel's context when used.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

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

final class KeyGenerationPanel extends AbstractWizardPanel implements WizardPanel {
    /**
     * Each constant takes toXorChars first, which supplies a fresh array, and then xorDecode,
     * which overwrites that array in place.
     */
    public static final String title = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    public static final String headerDescription = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String nameLabelText = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String algorithmLabelText = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String sizeLabelText = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String errorTitle = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String nameMissingMessage = KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars(""));
    private static final String[] algorithms = new String[]{
        KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars("")),
        KeyGenerationPanel.xorDecode(KeyGenerationPanel.toXorChars("")),
    };
    /**
     * The combo box preselects the first entry, so getKeySize returns 1024 until the user picks
     * another size.
     */
    private static final Integer[] keySizes = new Integer[]{
        new Integer(1024),
        new Integer(2048),
    };
    private static final int TEXT_FIELD_COLUMNS = 15;
    private final JTextField nameField;
    private final JComboBox algorithmCombo;
    private final JComboBox keySizeCombo;

    public KeyGenerationPanel(EventContext context) {
        super(context, new GridBagPanel());

        GridBagPanel content = (GridBagPanel) this.contentPanel;
        nameField = new JTextField(TEXT_FIELD_COLUMNS);
        // The name is the only field isCorrect checks; the algorithm and size combos always hold a
        // selection.
        content.addLine(new MarkedLabel(new StringResource(context, nameLabelText).toString()), nameField);
        algorithmCombo = new JComboBox<>(algorithms);
        content.addLine(new JLabel(new StringResource(context, algorithmLabelText).toString()), algorithmCombo);
        keySizeCombo = new JComboBox<>(keySizes);
        content.addLine(new JLabel(new StringResource(context, sizeLabelText).toString()), keySizeCombo);
        // The banner heading reuses toString, so it matches the title that toString resolves
        // through StringResource.
        banner.showMessage(toString(), new StringResource(context, headerDescription).toString());
        initialize();
    }

    private void initialize() {
        applyBorder();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public String getName() {
        return nameField.getText();
    }

    public String getAlgorithm() {
        return (String) algorithmCombo.getSelectedItem();
    }

    public int getKeySize() {
        // Unboxes the selected Integer; the combo is built only from keySizes, so the result is
        // 1024 or 2048.
        return ((Integer) keySizeCombo.getSelectedItem()).intValue();
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameMissingMessage);
            return true;
        } catch (VerificationException ex) {
            // Shows the verifier's message under errorTitle, then focuses the component the
            // exception names, which is the name field, so the user lands where the input is
            // missing.
            new Notification(KeyGenerationPanel.this.context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    // Decoding of the encoded string constants: a cyclic five-value XOR key.
    private static char[] toXorChars(String s) {
        // A one-character input also gets 96 XORed into its only char, and xorDecode then applies
        // 112 at index 0, so the net mask for that case is 112 ^ 96 = 16.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String xorDecode(char[] enc) {
        int i = 0;
        for (int len = enc.length; i < len; i++) {
            // The index modulo 5 picks the mask, so the pattern repeats every five chars; for
            // example, index 7 gives 7 % 5 = 2 and is XORed with 46.
            switch (i % 5) {
                case 0:
                    enc[i] ^= 112;
                    break;
                case 1:
                    enc[i] ^= 120;
                    break;
                case 2:
                    enc[i] ^= 46;
                    break;
                case 3:
                    enc[i] ^= 71;
                    break;
                default:
                    enc[i] ^= 96;
                    break;
            }
        }
        // Interning makes equal decoded results share one String instance.
        return new String(enc).intern();
    }
}
