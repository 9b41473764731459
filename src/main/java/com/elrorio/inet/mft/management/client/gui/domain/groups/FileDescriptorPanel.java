/*
 * Provides a wizard step that collects a group name, a virtual path, and either a local directory
 * or a remote resource, and turns them into a Group holding one descriptor. The constructor builds
 * the controls, then initComponents runs layout, radio grouping, listener wiring and caption setup
 * in that order. The two radio buttons share a ButtonGroup, and a RadioButtonListener built with
 * this panel drives updateEnabledState. Validation lives in isCorrect, while buildGroup performs
 * no checks of its own, so input should pass isCorrect first.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Uses the context, contentPanel and banner fields inherited from AbstractWizardPanel.
 */
final class FileDescriptorPanel extends AbstractWizardPanel {

    /**
     * Caption placed before nameField in the layout.
     */
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    /**
     * Caption placed before pathField in the layout.
     */
    private final JLabel remoteLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;

    /**
     * localPathField must exist before the FileChooserAction is built because it is passed to the
     * action. The remote radio and combo are enabled only when at least one resource is given;
     * with an empty array only the local option is usable.
     */
    public FileDescriptorPanel(EventContext context, ResourceDescriptor[] resources) {
        super(context, new JPanel());
        pathField.setText(placeholderText);
        localRadio = new JRadioButton();
        localPathField = new JTextField(20);
        JFileChooser chooser = createFileChooser();
        String browseLabel = new StringResource(this.context, labels[7]).toString();
        // charAt(0) throws if the resolved mnemonic text is empty.
        char mnemonic = new StringResource(this.context, labels[8]).toString().charAt(0);
        browseButton = new JButton(new FileChooserAction(browseLabel, mnemonic, chooser, localPathField));
        remoteRadio = new JRadioButton();
        remoteRadio.setEnabled(resources.length > 0);
        remoteCombo = new JComboBox(resources);
        remoteCombo.setEnabled(resources.length > 0);
        initComponents();
    }

    public String getTabTitle() {
        return new StringResource(context, labels[14]).toString();
    }

    /**
     * Wraps the single descriptor from createDescriptor in a new Group named after nameField's
     * text.
     */
    public Group buildGroup() {
        return new Group(nameField.getText(), new VirtualFileDescriptor[]{createDescriptor()});
    }

    /**
     * Checks run in order: name non-empty, path non-empty, path resolvable against the empty
     * virtual path, then, for the local option only, a non-empty local path. The first failure
     * throws, is caught once, is shown as a Notification and moves focus to the offending
     * component, so only that first problem is reported.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, labels[15]);
            ComponentVerifier.notEmpty(pathField, labels[17]);
            try {
                // Any exception from resolve becomes a VerificationException on pathField, so a
                // malformed path is reported through the same notification as an empty one.
                VirtualPathTools.resolve(VirtualPathTools.getEmpty(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, labels[17]);
            }
            if (localRadio.isSelected()) {
                ComponentVerifier.notEmpty(localPathField, labels[18]);
            }
        } catch (VerificationException e) {
            new Notification(context, labels[16], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, labels[13]).toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, labels[6]).toString());
        // The chooser accepts directories only, not files.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void createButtonGroup() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(localRadio);
        buttonGroup.add(remoteRadio);
        // Local is the default choice; this runs before registerListeners, so the first
        // updateEnabledState call sees localRadio selected.
        localRadio.setSelected(true);
    }

    private ActionListener createRadioListener() {
        return new RadioButtonListener(this);
    }

    /**
     * Receives the radio that fired. When localRadio is selected, the local path field and browse
     * button are enabled and the combo is disabled; the remoteRadio branch applies the inverse.
     * For example, selecting remoteRadio enables the combo and disables both local controls.
     */
    final void updateEnabledState(JRadioButton selected) {
        boolean localEnabled = selected.isSelected();
        if (selected == localRadio) {
            localPathField.setEnabled(localEnabled);
            browseButton.setEnabled(localEnabled);
            remoteCombo.setEnabled(!localEnabled);
            if (!GroupFlags.verbose) {
                return;
            }
        }
        if (selected == remoteRadio) {
            localPathField.setEnabled(!localEnabled);
            browseButton.setEnabled(!localEnabled);
            remoteCombo.setEnabled(localEnabled);
        }
    }

    private void applyTexts() {
        pathLabel.setText(new StringResource(context, labels[9]).toString());
        remoteLabel.setText(new StringResource(context, labels[11]).toString());
        localRadio.setText(new StringResource(context, labels[12]).toString());
        remoteRadio.setText(new StringResource(context, labels[10]).toString());
        banner.showMessage(toString(), getTabTitle());
    }

    /**
     * Layout must come first so the components are in contentPanel, and grouping must precede
     * listener registration so a default selection exists.
     */
    private void initComponents() {
        layoutComponents();
        createButtonGroup();
        registerListeners();
        applyTexts();
    }

    private void registerListeners() {
        ActionListener radioListener = createRadioListener();
        localRadio.addActionListener(radioListener);
        remoteRadio.addActionListener(radioListener);
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(localPathField);
        // Applies the initial enabled state directly, since setSelected ran before any listener
        // was attached.
        updateEnabledState(localRadio);
    }

    private void layoutComponents() {
        // Layout and row constraints come from labels[3] and labels[5]; per-component constraints
        // come from labels[0], [1], [2] and [4].
        contentPanel.setLayout(new MigLayout("", labels[3], labels[5]));
        contentPanel.add(pathLabel);
        contentPanel.add(nameField, labels[0]);
        contentPanel.add(remoteLabel);
        contentPanel.add(pathField, labels[2]);
        contentPanel.add(localRadio);
        contentPanel.add(localPathField, labels[1]);
        contentPanel.add(browseButton, labels[4]);
        contentPanel.add(remoteRadio);
        contentPanel.add(remoteCombo, labels[4]);
    }

    /**
     * With the local option, this builds a local descriptor from the virtual path, default
     * permissions, the local directory, a true flag and a PgpEncryption with a PgpFileKeyProvider
     * and false. Otherwise it builds a remote descriptor named after the selected resource.
     */
    private VirtualFileDescriptor createDescriptor() {
        if (localRadio.isSelected()) {
            return new VirtualLocalFileDescriptor(pathField.getText(),
                                                  new AccessPermissions(),
                                                  localPathField.getText(),
                                                  true,
                                                  new PgpEncryption(new PgpFileKeyProvider(), false)
            );
        }
        // The cast expects a selected resource; remoteRadio is disabled when no resources were
        // passed, and local is selected by default.
        ResourceDescriptor descriptor = (ResourceDescriptor) remoteCombo.getSelectedItem();
        VirtualRemoteFileDescriptor remoteDescriptor = new VirtualRemoteFileDescriptor();
        remoteDescriptor.setName(descriptor.getName());
        remoteDescriptor.setPath(pathField.getText());
        remoteDescriptor.setAccessPermissions(new AccessPermissions());
        return remoteDescriptor;
    }

    private static final String placeholderText = xorDecode(toXorChars("")
    );

    /**
     * Indices 13 and 14 supply toString and the tab title, 15 to 18 the verification messages, 6
     * to 12 the chooser and caption texts, and 0 to 5 layout constraints; all are computed at
     * class load.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            ),
            xorDecode(toXorChars("")
            )
    };

    /**
     * Only a single-char string is altered here, XORed with the value xorDecode uses at index 4;
     * all other lengths pass through unchanged.
     */
    private static char[] toXorChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key selected by index mod 5, repeating every five chars, then
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key = switch (i % 5) {
                case 0 -> 0x53;
                case 1 -> 0x42;
                case 2 -> 0x1F;
                case 3 -> 0x2D;
                default -> 0x24;
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
