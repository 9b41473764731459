/*
 * A Swing form for one WebDAV resource that both shows and produces WebDavResourceDescriptor
 * values. The constructor creates the test and log-browse buttons, then initialize lays out the
 * fields, sets their texts and binds the enable and clipboard behaviour. The descriptor
 * constructor also locks the name field and loads values through setDescriptor. isCorrect checks
 * the required fields and reports the first failure through a Notification. Every label, layout
 * constraint and message key is taken by index from ENCODED_STRINGS.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourcePanel extends ContextPanel implements ResourceEditor {

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(20);
    private final JLabel portLabel = new JLabel();
    /**
     * Built with bounds 1 and 65535 and with DEFAULT_PORT. Reading that constant before its
     * declaration compiles because it is a static compile-time constant.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    private final JLabel pathLabel = new JLabel();
    private final JTextField pathField = new JTextField(20);
    private final JLabel domainLabel = new JLabel();
    private final JTextField domainField = new JTextField(20);
    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField(20);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JCheckBox remoteDirectoryCheckBox = new JCheckBox();
    private final JCheckBox useSslCheckBox = new JCheckBox();
    private final JCheckBox anonymousCheckBox = new JCheckBox();
    /**
     * Unlike the other components, the two buttons are assigned in the constructor, because their
     * actions need this panel and its context.
     */
    private final JButton testButton;
    private final JCheckBox logCheckBox = new JCheckBox();
    private final JTextField logDirectoryField = new JTextField(10);
    private final JButton logBrowseButton;

    private static final int DEFAULT_PORT = 80;

    /**
     * isEnabled only decides whether the name can be edited. Both buttons must exist before
     * initialize, because layoutComponents adds them and bindControllers passes logBrowseButton to
     * EnablingController; calling it earlier would pass null buttons.
     */
    public WebDavResourcePanel(EventContext ctx, boolean isEnabled) {
        super(ctx);
        nameField.setEditable(isEnabled);
        useSslCheckBox.setSelected(false);
        anonymousCheckBox.setSelected(false);
        testButton = new JButton(new WebDavResourceAction(this.context, this));
        // The mnemonic is the first character of the resolved StringResource text, so that text
        // must not be empty or charAt(0) throws StringIndexOutOfBoundsException. The chooser and
        // logDirectoryField are both handed to the action.
        logBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context, ENCODED_STRINGS[29]).toString(),
                (new StringResource(context, ENCODED_STRINGS[28])).toString().charAt(0),
                createFileChooser(),
                logDirectoryField));
        initialize();
    }

    /**
     * Restricted to directories, so the log location chosen through logBrowseButton cannot be a
     * plain file.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, ENCODED_STRINGS[30]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Passing false makes the name read-only for an existing resource. The fields are filled only
     * after this(...) has finished building and laying out the panel.
     */
    public WebDavResourcePanel(EventContext ctx, WebDavResourceDescriptor descriptor) {
        this(ctx, false);
        setDescriptor(descriptor);
    }

    /**
     * Because of instanceof, null and every other descriptor type give false.
     */
    public boolean accepts(ResourceDescriptor descriptor) {
        return descriptor instanceof WebDavResourceDescriptor;
    }

    /**
     * Builds a new descriptor from the current fields on each call. A ticked anonymous box sends
     * null for both username and password, whatever the fields hold. An unticked log box sends a
     * null log directory. The remote directory is a new RemoteDirectory.NameDirectory when its box
     * is ticked, otherwise RemoteDirectory.NULL_DIRECTORY.
     */
    public ResourceDescriptor getDescriptor() {
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
                getTrimmedPath(), domainField.getText(), anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                useSslCheckBox.isSelected(), anonymousCheckBox.isSelected(),
                logCheckBox.isSelected() ? logDirectoryField.getText() : null,
                remoteDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY);
    }

    /**
     * The cast makes any other descriptor type throw ClassCastException. Username and password are
     * copied into the fields only when the descriptor does not use credentials. Otherwise the
     * anonymous box is ticked, and the two fields keep whatever text they had before.
     */
    public void setDescriptor(ResourceDescriptor resourceDescriptor) {
        WebDavResourceDescriptor wd = (WebDavResourceDescriptor) resourceDescriptor;
        nameField.setText(wd.getName());
        hostField.setText(wd.getHost());
        portSpinner.setIntValue(wd.getPort());
        pathField.setText(wd.getPath());
        domainField.setText(wd.getDomain());
        if (!wd.getUsingCredentials()) {
            usernameField.setText(wd.getUsername());
            passwordField.setText(wd.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ResourcePanelProvider.ready) anonymousCheckBox.setSelected(true);
        } else {
            anonymousCheckBox.setSelected(true);
        }
        useSslCheckBox.setSelected(wd.getUseSsl());
        remoteDirectoryCheckBox.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(wd.getRemoteDirectory()));
        String logDirectory = wd.getLogDirectory();
        // The box follows StringTools.isValidString, but the text is copied either way. While the
        // box is clear, getDescriptor still returns null for the log directory.
        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        revalidate();
    }

    /**
     * The checks run in a fixed order: name, host, username unless anonymous, then the log
     * directory when logging is on. The first empty field throws VerificationException, which
     * skips the remaining checks, so one call reports one problem. The catch shows that
     * exception's message in a Notification and moves focus to the offending component before
     * returning false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, ENCODED_STRINGS[18]);
            ComponentVerifier.notEmpty(hostField, ENCODED_STRINGS[16]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, ENCODED_STRINGS[14]);
            }
            if (logCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, ENCODED_STRINGS[15]);
            }
            return true;
        } catch (VerificationException vex) {
            new Notification(context, ENCODED_STRINGS[17], vex.getMessage()).show();
            vex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return ENCODED_STRINGS[13];
    }

    /**
     * Runs layout first, then texts, then bindings. All three work on components the field
     * initializers and the constructor have already created.
     */
    private void initialize() {
        layoutComponents();
        applyLabels();
        bindControllers();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createFieldPanel(), ENCODED_STRINGS[1]);
        add(createButtonPanel(), ENCODED_STRINGS[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, ENCODED_STRINGS[5]).toString());
        hostLabel.setText(new StringResource(context, ENCODED_STRINGS[3]).toString());
        portLabel.setText(new StringResource(context, ENCODED_STRINGS[8]).toString());
        pathLabel.setText(new StringResource(context, ENCODED_STRINGS[4]).toString());
        domainLabel.setText(new StringResource(context, ENCODED_STRINGS[10]).toString());
        usernameLabel.setText(new StringResource(context, ENCODED_STRINGS[11]).toString());
        passwordLabel.setText(new StringResource(context, ENCODED_STRINGS[7]).toString());
        remoteDirectoryCheckBox.setText(new StringResource(context, ENCODED_STRINGS[12]).toString());
        useSslCheckBox.setText(new StringResource(context, ENCODED_STRINGS[9]).toString());
        anonymousCheckBox.setText(new StringResource(context, ENCODED_STRINGS[2]).toString());
        logCheckBox.setText(new StringResource(context, ENCODED_STRINGS[6]).toString());
    }

    /**
     * The anonymous box drives the username and password fields through DisablingController, and
     * the log box drives the log field and browse button through EnablingController. Neither
     * controller is kept in a field. Every text field, the password field included, is bound to
     * the clipboard menu controller from Registry.
     */
    private void bindControllers() {
        new DisablingController(anonymousCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(logCheckBox, new JComponent[]{logDirectoryField, logBrowseButton});
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(domainField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(logDirectoryField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private JComponent createFieldPanel() {
        // Each label is followed by its component. Entry 24 places the text fields, entry 20 the
        // port spinner and browse button, and entry 22 the three option boxes. The whole grid sits
        // inside a JScrollPane.
        JPanel fieldsPanel = new JPanel(new MigLayout("", ENCODED_STRINGS[21], ENCODED_STRINGS[19]));
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField, ENCODED_STRINGS[24]);
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, ENCODED_STRINGS[24]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, ENCODED_STRINGS[20]);
        fieldsPanel.add(pathLabel);
        fieldsPanel.add(pathField, ENCODED_STRINGS[24]);
        fieldsPanel.add(domainLabel);
        fieldsPanel.add(domainField, ENCODED_STRINGS[24]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, ENCODED_STRINGS[24]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, ENCODED_STRINGS[24]);
        fieldsPanel.add(anonymousCheckBox, ENCODED_STRINGS[22]);
        fieldsPanel.add(useSslCheckBox, ENCODED_STRINGS[22]);
        fieldsPanel.add(remoteDirectoryCheckBox, ENCODED_STRINGS[22]);
        fieldsPanel.add(logCheckBox);
        fieldsPanel.add(logDirectoryField, ENCODED_STRINGS[23]);
        fieldsPanel.add(logBrowseButton, ENCODED_STRINGS[20]);
        return new JScrollPane(fieldsPanel);
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(ENCODED_STRINGS[27], ENCODED_STRINGS[26], ""));
        buttonPanel.add(testButton, ENCODED_STRINGS[25]);
        // Leaves a 12-pixel gap above the test button and none on the other sides.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    // Drops leading prefix characters from the path text
    private String getTrimmedPath() {
        String path = pathField.getText();
        while (path.startsWith("")) {
            path = path.substring(1, path.length());
            if (ResourcePanelProvider.ready) break;
        }
        return path;
    }

    /**
     * Thirty-one entries, indices 0 to 30, each read somewhere in this class. The array is static,
     * so it is filled during class initialization, before the first constructor runs, even though
     * it is declared after the methods that use it.
     */
    private static final String[] ENCODED_STRINGS = new String[]{
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    /**
     * Only one-character input gets an extra XOR with the default key; any other length reaches
     * decode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] b = s.toCharArray();
        if (b.length == 1) {
            b[0] = (char) (b[0] ^ 41);
        }
        return b;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] b) {
        int len = b.length;
        for (int i = 0; i < len; i++) {
            char xorWith = 41;
            // The key depends on the index modulo 5, so index 7 (7 % 5 = 2) uses the case 2 key.
            // Case 4 and default both set the starting value again.
            switch (i % 5) {
                case 0:
                    xorWith = 111;
                    break;
                case 1:
                    xorWith = 30;
                    break;
                case 2:
                    xorWith = 67;
                    break;
                case 3:
                    xorWith = 38;
                    break;
                case 4:
                default:
                    xorWith = 41;
                    break;
            }
            b[i] = (char) (b[i] ^ xorWith);
        }
        // intern makes equal results share one String instance from the JVM pool.
        return new String(b).intern();
    }
}
