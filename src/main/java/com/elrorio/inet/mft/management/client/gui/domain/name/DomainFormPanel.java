/*
 * A form for a domain's name and description, laid out with MigLayout and checked on demand. The
 * name field can be locked at construction, and the descriptor constructor always locks it, so an
 * existing domain keeps its name while its description is edited. getDescriptor builds a new
 * DomainDescriptor from the current field text, and setDescriptor copies both values back into the
 * fields. isCorrect reports the first failed check in a notification and moves focus to the field
 * at fault, so callers only need its boolean result.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainFormPanel extends ContextPanel implements Verifiable {
    private static final String titleKey = decode(toChars(""));
    private static final String errorTitleKey = decode(toChars(""));
    private static final String nameMessageKey = decode(toChars(""));
    private static final String hintKey = decode(toChars(""));
    private static final String descriptionMessageKey = decode(toChars(""));
    private static final int nameColumns = 20;
    private static final int descriptionRows = 3;
    private final JLabel titleLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hintLabel;
    private final JTextArea descriptionArea;
    /**
     * Layout constraint strings and tab text: indices 2, 0 and 1 feed the MigLayout constructor, 4
     * and 3 the component constraints, and 5 is returned by toString.
     */
    private static final String[] labels = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public DomainFormPanel(EventContext context, boolean nameEditable) {
        super(context);
        // Disabling the field, rather than only making it non-editable, also greys it out and
        // keeps focus off it.
        nameField.setEnabled(nameEditable);
        hintLabel = new JLabel();
        descriptionArea = new JTextArea(3, 20);
        // Runs last because layout, clipboard binding and label text all use the components
        // created above.
        initialize();
    }

    public DomainFormPanel(EventContext context, DomainDescriptor descriptor) {
        // Chains with nameEditable false, so a form filled from a descriptor never lets the name
        // change.
        this(context, false);
        setDescriptor(descriptor);
    }

    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    public DomainDescriptor getDescriptor() {
        return new DomainDescriptor(getDomainName(), getDescription());
    }

    /**
     * A null descriptor fails on the first getter call.
     */
    public void setDescriptor(DomainDescriptor descriptor) {
        setDomainName(descriptor.getName());
        setDescription(descriptor.getDescription());
    }

    /**
     * Checks run in order and stop at the first VerificationException: the name must not be empty,
     * then it must be under 100 characters, then the description must be under 100 characters. So
     * 99 characters pass and 100 fail.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameMessageKey);
            ComponentVerifier.isTrue(nameField.getText().length() < 100, nameField, nameMessageKey);
            ComponentVerifier.isTrue(descriptionArea.getText().length() < 100, descriptionArea, descriptionMessageKey);
            return true;
        } catch (VerificationException exc) {
            // Shows the failure message under the error title, then focuses the component carried
            // by the exception so the user lands on the field to fix.
            new Notification(context, errorTitleKey, exc.getMessage()).show();
            exc.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // DomainTab uses this as the title of the tab holding the form.
        return labels[5];
    }

    private void updateLabels() {
        titleLabel.setText(new StringResource(context, titleKey).toString());
        hintLabel.setText(new StringResource(context, hintKey).toString());
    }

    /**
     * Components are added first, then bound to the clipboard menu, then given their text.
     */
    private void initialize() {
        layoutComponents();
        bindClipboard();
        updateLabels();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, which is why the
        // indices are mixed.
        setLayout(new MigLayout(labels[2], labels[0], labels[1]));
        add(titleLabel);
        add(nameField, labels[4]);
        add(hintLabel);
        // Wrapped in a scroll pane so text beyond the three visible rows stays reachable.
        add(new JScrollPane(descriptionArea), labels[3]);
    }

    /**
     * Same scheme as in the other form classes, with this file's own mask for one-character
     * strings.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Position modulo 5 picks the key for each char, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
