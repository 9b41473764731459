/*
 * Lets the user pick up to two key files for import. Each file has its own checkbox, path field
 * and browse button, and a password field sits with the first one. When includePrimary is false,
 * the first checkbox, its field, its button and the password widgets are built but never added to
 * the panel. That checkbox then stays unselected, so getPrimaryKeyPath returns null. The path
 * getters return a value only for a checked box, with a fixed suffix ensured by withExtension.
 * Texts, constraints and file suffixes come from a strings table that a static initializer decodes
 * once; keyExtensions is read from that table afterwards.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PgpKeyImportPanel extends AbstractWizardPanel {

    /**
     * Fixed at construction, this flag decides both which rows layoutComponents adds and which
     * branch isCorrect takes.
     */
    private final boolean includePrimary;
    private final JCheckBox primaryCheckBox;
    private final JTextField primaryPathField;
    private final JButton primaryBrowseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox secondaryCheckBox;
    private final JTextField secondaryPathField;
    private final JButton secondaryBrowseButton;

    public PgpKeyImportPanel(EventContext context, boolean includePrimary) {
        super(context, new JPanel());
        this.includePrimary = includePrimary;
        primaryCheckBox = new JCheckBox();
        primaryPathField = new JTextField(15);
        // Each FileChooserAction gets its own chooser and the path field it fills. Both buttons
        // use caption strings[0] and mnemonic char 0.
        primaryBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context, strings[0]).toString(), (char)0, createPrimaryFileChooser(), primaryPathField));
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(15);
        secondaryCheckBox = new JCheckBox();
        secondaryPathField = new JTextField(15);
        secondaryBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context, strings[0]).toString(), (char)0, createSecondaryFileChooser(), secondaryPathField));
        buildUi();
    }

    public String getPrimaryKeyPath() {
        // Returns null whenever the box is unchecked, even if the field holds text. A checked box
        // with an empty field yields an empty string rather than null.
        return primaryCheckBox.isSelected() ? withExtension(primaryPathField.getText()) : null;
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public String getSecondaryKeyPath() {
        // Follows the same rules as getPrimaryKeyPath, applied to the second checkbox and field.
        return secondaryCheckBox.isSelected() ? withExtension(secondaryPathField.getText()) : null;
    }

    public boolean isCorrect() {
        try {
            // With the first box shown and checked, the page passes if either trimmed path is
            // non-empty. For example, a blank first path next to a filled second path passes, and
            // any failure puts the focus on primaryPathField.
            if (includePrimary && primaryCheckBox.isSelected()) {
                ComponentVerifier.isTrue(primaryPathField.getText().trim().length() > 0 || secondaryPathField.getText().trim().length() > 0, primaryPathField, strings[17]);
            } else if (secondaryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty( secondaryPathField, strings[17]);
            }
        } catch (VerificationException e) {
            new Notification(context, strings[16], e.getMessage()) .show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private JFileChooser createPrimaryFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[9]).toString());
        // Both choosers filter on keyExtensions and share the approve text strings[1]. They differ
        // only in their title key and filter description key.
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[10]).toString(), keyExtensions));
        chooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return chooser;
    }

    private JFileChooser createSecondaryFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[2]).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[3]).toString(), keyExtensions));
        chooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return chooser;
    }

    private String withExtension(String filePath) {
        // The method appends strings[15] unless the path is empty or already ends with it. For
        // example, "a" becomes "a" plus that suffix, a path that already carries the suffix is
        // unchanged, and "" stays "".
        return filePath.length() == 0 ? filePath : filePath.endsWith(strings[15]) ? filePath : filePath + strings[15];
    }

    private void localize() {
        // The banner receives strings[7] and strings[8]. Checkbox and label texts are resolved the
        // same way, against the panel's context.
        banner.showMessage(new StringResource(context, strings[7]).toString(), new StringResource(context, strings[8]).toString());
        primaryCheckBox.setText(new StringResource(context, strings[6]).toString());
        passwordLabel.setText(new StringResource(context, strings[5]).toString());
        secondaryCheckBox.setText(new StringResource(context, strings[4]).toString());
    }

    private void buildUi() {
        layoutComponents();
        localize();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(primaryPathField);
        Registry.getClipboardMenuController().bind(secondaryPathField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutComponents() {
        // strings[12] and strings[13] are the MigLayout column and row constraints. Path fields
        // use strings[14], and strings[11] sets the component constraint on the first browse
        // button and on the password field.
        contentPanel.setLayout(new MigLayout("", strings[12], strings[13]));
        if (includePrimary) {
            contentPanel.add(primaryCheckBox);
            contentPanel.add(primaryPathField, strings[14]);
            contentPanel.add(primaryBrowseButton, strings[11]);
            contentPanel.add(passwordLabel);
            contentPanel.add(passwordField, strings[11]);
            // The controller is given only the path field and the browse button, not the password
            // label or field.
            new EnablingController(primaryCheckBox, new JComponent[]{primaryPathField, primaryBrowseButton});
            // The box starts checked, so without user action getPrimaryKeyPath yields a path
            // rather than null.
            primaryCheckBox.setSelected(true);
        }
        contentPanel.add(secondaryCheckBox);
        contentPanel.add(secondaryPathField, strings[14]);
        contentPanel.add(secondaryBrowseButton);
        new EnablingController(secondaryCheckBox, new JComponent[]{secondaryPathField, secondaryBrowseButton});
        // The second box also starts checked, so getSecondaryKeyPath yields a path, and isCorrect
        // checks it whenever the first box is hidden or cleared.
        secondaryCheckBox.setSelected(true);
    }

    /**
     * Holds eighteen lookup keys, constraints and suffixes by index, all set in the block below.
     * withExtension and keyExtensions both read strings[15].
     */
    private static final String[] strings;

    static {
        String[] localStrings = new String[18];
        localStrings[12] = xorDecode( toXorChars(""));
        localStrings[13] = xorDecode( toXorChars(""));
        localStrings[14] = xorDecode( toXorChars(""));
        localStrings[15] = xorDecode( toXorChars(""));
        localStrings[16] = xorDecode( toXorChars(""));
        localStrings[17] = xorDecode( toXorChars(""));
        localStrings[5] = xorDecode( toXorChars(""));
        localStrings[0] = xorDecode( toXorChars(""));
        localStrings[1] = xorDecode( toXorChars(""));
        localStrings[2] = xorDecode( toXorChars(""));
        localStrings[3] = xorDecode( toXorChars(""));
        localStrings[9] = xorDecode( toXorChars(""));
        localStrings[4] = xorDecode( toXorChars(""));
        localStrings[10] = xorDecode( toXorChars(""));
        localStrings[11] = xorDecode( toXorChars(""));
        localStrings[6] = xorDecode( toXorChars(""));
        localStrings[7] = xorDecode( toXorChars(""));
        localStrings[8] = xorDecode( toXorChars(""));
        strings = localStrings;
    }
    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Together with xorDecode, a lone character is XORed with 95 and then, at index 0, with
        // 83.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 95);
        return chars;
    }
    // Decodes the characters in place with a five-value repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int n = 0, p = chars.length; n < p; ++n) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and key 44, and index 4 takes the default, 95.
            switch (n % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[n] =
            (char)(chars[n] ^ key);
        }
        return (new String(chars)).intern();
    }
    /**
     * This field must stay below the static block because it reads strings[15] during class
     * initialization. Moved above it, strings would still be null and class loading would fail.
     * Because it does read strings[15], the suffix that withExtension appends is also the first
     * listed extension.
     */
    private static final String[] keyExtensions = new String[] {
        strings[15],
        xorDecode( toXorChars(""))
    };
}
