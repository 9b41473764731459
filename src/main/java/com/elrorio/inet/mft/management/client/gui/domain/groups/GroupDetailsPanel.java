/*
 * Provides a wizard step that shows an existing group, with its name in a read-only field and its
 * resource descriptors in an editor. A ResourcePanel created for the application frame drives the
 * EntryListPanel. The constructor opens the ResourcePanel with the path and entries, lays out the
 * components, then fills the name and descriptors from the group. buildGroup reads the name and
 * the ResourcePanel's current descriptors back into a new Group.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.EntryListPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.ResourcePanel;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupDetailsPanel extends AbstractWizardPanel {

    private final JLabel statusLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final EntryListPanel resourceEditor = new EntryListPanel();
    /**
     * Relies on field initialiser order: resourceEditor is declared above, so it exists when
     * ResourcePanel.create runs.
     */
    private final ResourcePanel resourceSelector =
            ResourcePanel.create(Registry.getFrame(), resourceEditor);

    public GroupDetailsPanel(EventContext eventContext, String path, Group group, String[] entries) {
        super(eventContext, new JPanel());
        // Opens with no descriptors; populate replaces them with the group's resources once layout
        // is done.
        resourceSelector.open(path, new VirtualFileDescriptor[0], entries);
        initComponents();
        populate(group);
    }

    public String getTabTitle() {
        return new StringResource(context, labels[1]).toString();
    }

    public Group buildGroup() {
        return new Group(nameField.getText(), resourceSelector.getDescriptors());
    }

    /**
     * Accepts unconditionally, because this step has no input to check.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, labels[2]).toString();
    }

    private void initLabels() {
        statusLabel.setText(new StringResource(context, labels[0]).toString());
        banner.showMessage(toString(), getTabTitle());
    }

    private void initComponents() {
        layoutComponents();
        makeNameReadOnly();
        bindClipboard();
        initLabels();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
    }

    private void makeNameReadOnly() {
        nameField.setEditable(false);
    }

    /**
     * labels[4] and labels[3] are the BorderLayout constraints for the name row and the editor,
     * and labels[5] to [7] feed the MigLayout.
     */
    private void layoutComponents() {
        contentPanel.setLayout(new BorderLayout(0, 0));
        JPanel internal = new JPanel(new MigLayout("", labels[5], labels[6]));
        internal.add(statusLabel);
        internal.add(nameField, labels[7]);
        contentPanel.add(internal, labels[4]);
        contentPanel.add(resourceEditor.getComponent(), labels[3]);
    }

    private void populate(Group group) {
        nameField.setText(group.getName());
        resourceSelector.setDescriptors(group.getResources());
    }

    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x9;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result; toXorChars alters only single-char input.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key = switch (i % 5) {
                case 0 -> 0x41;
                case 1 -> 0x3F;
                case 2 -> 0x33;
                case 3 -> 0x46;
                default -> 0x9;
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
