/*
 * Builds a Swing form for an SFTP resource's connection settings and converts between its fields
 * and an SftpResourceDescriptor. The constructor creates every widget first, then initComponents
 * lays them out, sets their captions from localized resources and binds listeners; the descriptor
 * constructor afterwards fills the fields through setDescriptor. getDescriptor reads the fields
 * back into a new descriptor, turning the minute spinners into milliseconds, and setDescriptor
 * does the reverse. isCorrect checks the required fields and reports the first failure in a
 * notification. Captions, resource keys and layout constraints all come from the static STRINGS
 * table by index.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.filechooser.FileSelectionView;
import com.elrorio.util.gui.filechooser.swing.FileSelectionDialog;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.io.File;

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

/**
 * Editor panel for SFTP resources; accepts answers true only for SftpResourceDescriptor instances,
 * and setDescriptor relies on that by casting.
 */
final class SftpResourcePanel2 extends ContextPanel implements ResourceEditor {

    /**
     * Initial port for a new form; it lies inside the spinner's 1..65535 range.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Used in both directions: 5 minutes become 300000 ms in getDescriptor, and 300000 ms become 5
     * minutes in setDescriptor through integer division, so any part of a minute is dropped.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel keyFileLabel;
    /**
     * Package-private so that FileSelectionListener2 can write the chosen file path into it.
     */
    final JTextField keyFileField;
    private final JButton browseKeyFileButton;
    private final JLabel keyPasswordLabel;
    private final JPasswordField keyPasswordField;
    private final JCheckBox anonymousCheckBox;
    private final JCheckBox remoteDirectoryCheckBox;
    private final JCheckBox adaptiveConnectionCheckBox;
    private final JCheckBox subsystemReplyCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitsLabel;
    private final JButton helpButton;
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseLogDirectoryButton;
    private final JCheckBox timeToLiveCheckBox;
    private final IntegerSpinner timeToLiveSpinner;
    private final JLabel timeToLiveUnitsLabel;

    /**
     * The editable flag only controls whether the name field can be edited; every other field
     * stays editable. All widgets must exist before initComponents runs, because layout, captions
     * and listener binding all reference them, so that call comes last.
     */
    public SftpResourcePanel2(EventContext context, String[] strings, boolean editable) {
        super(context);
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // Port spinner bounded to 1..65535 and starting at DEFAULT_PORT.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        keyFileLabel = new JLabel();
        keyFileField = new JTextField();
        browseKeyFileButton = new JButton();
        keyPasswordLabel = new JLabel();
        keyPasswordField = new JPasswordField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        remoteDirectoryCheckBox = new JCheckBox();
        adaptiveConnectionCheckBox = new JCheckBox();
        subsystemReplyCheckBox = new JCheckBox();
        timeoutLabel = new JLabel();
        // Timeout is held in minutes here and converted to milliseconds in getDescriptor.
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitsLabel = new JLabel();
        helpButton = new JButton(new KeyFileBrowseAction(this.context, this));
        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The log-directory browse action takes its caption from one resource and its mnemonic
        // from the first character of another, and writes into logDirectoryField through the
        // directory-only chooser built by createFileChooser.
        browseLogDirectoryButton = new JButton(new FileChooserAction(new StringResource(this.context, STRINGS[0]).toString(),
                new StringResource(this.context, STRINGS[1]).toString().charAt(0), createFileChooser(), logDirectoryField));
        timeToLiveCheckBox = new JCheckBox();
        // Time-to-live is held in minutes, like the timeout.
        timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        timeToLiveUnitsLabel = new JLabel();
        new EnablingController(timeToLiveCheckBox, new JComponent[]{timeToLiveSpinner});
        initComponents();
    }

    /**
     * Opens with the name field read-only, then copies every value from the given descriptor into
     * the widgets.
     */
    public SftpResourcePanel2(EventContext context, String[] strings, SftpResourceDescriptor descriptor) {
        this(context, strings, false);
        setDescriptor(descriptor);
    }

    @Override
    public boolean accepts(ResourceDescriptor descriptor) {
        return descriptor instanceof SftpResourceDescriptor;
    }

    /**
     * Builds a fresh descriptor from the current widget state each call. With anonymous selected,
     * username and password go in as null. A key provider is created only when the trimmed
     * key-file text is non-empty, so a field holding only spaces yields null. Log directory and
     * time-to-live are null when their checkboxes are cleared; a time-to-live of 10 minutes is
     * passed as 600000L.
     */
    @Override
    public ResourceDescriptor getDescriptor() {
        return new SftpResourceDescriptor(
                nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                anonymousCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyFileField.getText().trim().length() > 0 ? new FileKeyProvider(keyFileField.getText().trim(), new String(keyPasswordField.getPassword())) : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
                timeToLiveCheckBox.isSelected() ? Long.valueOf(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null,
                remoteDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY,
                adaptiveConnectionCheckBox.isSelected(),
                subsystemReplyCheckBox.isSelected());
    }

    /**
     * Casts without checking, so a descriptor of another type throws ClassCastException; callers
     * can test with accepts first.
     */
    @Override
    public void setDescriptor(ResourceDescriptor descriptor) {
        SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor) descriptor;
        nameField.setText(sftpDescriptor.getName());
        hostField.setText(sftpDescriptor.getHost());
        portSpinner.setIntValue(sftpDescriptor.getPort());

        if (!sftpDescriptor.getUsingCredentials()) {

            usernameField.setText(sftpDescriptor.getUsername());
            passwordField.setText(sftpDescriptor.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);

            if (ResourcePanelProvider.ready) {
                anonymousCheckBox.setSelected(true);
            }

        } else {

            anonymousCheckBox.setSelected(true);

        }

        // Selected whenever the descriptor's remote directory is anything other than
        // NULL_DIRECTORY, matching how getDescriptor produces it.
        remoteDirectoryCheckBox.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(sftpDescriptor.getRemoteDirectory()));
        adaptiveConnectionCheckBox.setSelected(sftpDescriptor.isUseAdaptiveConnection());
        subsystemReplyCheckBox.setSelected(sftpDescriptor.isStartSubsystemReplyRequired());
        // Milliseconds to whole minutes by integer division, e.g. 90000 ms shows as 1.
        timeoutSpinner.setLongValue(sftpDescriptor.getTimeout() / MILLIS_PER_MINUTE);

        // Only a FileKeyProvider fills the key fields; a null provider or any other type takes the
        // else branch and clears both fields.
        if (sftpDescriptor.getKeyProvider() instanceof FileKeyProvider) {

            FileKeyProvider keyProvider = (FileKeyProvider) sftpDescriptor.getKeyProvider();
            keyFileField.setText(keyProvider.getFile());
            keyPasswordField.setText(keyProvider.getFilePassword());

            if (ResourcePanelProvider.ready) {
                this.keyFileField.setText("");
                this.keyPasswordField.setText("");
            }

        } else {

            keyFileField.setText("");
            keyPasswordField.setText("");

        }

        String logDirectory = sftpDescriptor.getLogDirectory();
        // The checkbox follows StringTools.isValidString, but the field text is set from the
        // descriptor either way.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        timeToLiveCheckBox.setSelected(sftpDescriptor.getTimeToLive() != null);
        // A missing time-to-live resets the spinner to 1 so an earlier value does not linger;
        // 1800000 ms shows as 30.
        timeToLiveSpinner.setLongValue(sftpDescriptor.getTimeToLive() != null ? sftpDescriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);
        // Revalidate so the layout reflects the changed field contents.
        revalidate();

    }

    /**
     * Checks run in order: name, host, username only when not anonymous, and log directory only
     * when its checkbox is selected. The first empty field throws, which skips the remaining
     * checks, shows a notification with the exception message, moves focus to that component and
     * returns false.
     */
    @Override
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, STRINGS[21]);
            ComponentVerifier.notEmpty(hostField, STRINGS[19]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, STRINGS[23]);
            }
            if (logDirectoryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, STRINGS[22]);
            }
            return true;
        } catch (VerificationException ex) {
            new Notification(context, STRINGS[20], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return STRINGS[35];
    }

    /**
     * Directory-only chooser for the log directory; it is created once in the constructor and
     * handed to the FileChooserAction.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, STRINGS[38]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Layout first, then captions, then listeners, all on widgets the constructor has already
     * created.
     */
    private void initComponents() {
        layoutComponents();
        applyLabels();
        bindListeners();
    }

    /**
     * The scrollable form and the button row go into two BorderLayout regions named by STRINGS
     * entries.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createFormPanel(), STRINGS[36]);
        add(createButtonPanel(), STRINGS[37]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, STRINGS[15]).toString());
        hostLabel.setText(new StringResource(context, STRINGS[16]).toString());
        portLabel.setText(new StringResource(context, STRINGS[7]).toString());
        usernameLabel.setText(new StringResource(context, STRINGS[18]).toString());
        passwordLabel.setText(new StringResource(context, STRINGS[9]).toString());
        timeoutLabel.setText(new StringResource(context, STRINGS[8]).toString());
        timeoutUnitsLabel.setText(new StringResource(context, STRINGS[17]).toString());
        anonymousCheckBox.setText(new StringResource(context, STRINGS[5]).toString());
        remoteDirectoryCheckBox.setText(new StringResource(context, STRINGS[11]).toString());
        adaptiveConnectionCheckBox.setText(new StringResource(context, STRINGS[4]).toString());
        subsystemReplyCheckBox.setText(new StringResource(context, STRINGS[10]).toString());
        keyFileLabel.setText(new StringResource(context, STRINGS[2]).toString());
        browseKeyFileButton.setText(new StringResource(context, STRINGS[14]).toString());
        keyPasswordLabel.setText(new StringResource(context, STRINGS[13]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, STRINGS[3]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, STRINGS[6]).toString());
        timeToLiveUnitsLabel.setText(new StringResource(context, STRINGS[12]).toString());
    }

    /**
     * The anonymous checkbox governs the username and password fields through a
     * DisablingController, and the log-directory checkbox governs its field and browse button
     * through an EnablingController. Every text and password field, including both password
     * fields, gets the shared clipboard menu.
     */
    private void bindListeners() {
        new DisablingController(anonymousCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(logDirectoryCheckBox, new JComponent[]{logDirectoryField, browseLogDirectoryButton});
        browseKeyFileButton.addActionListener(new ReloadActionListener(this));
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(keyFileField);
        Registry.getClipboardMenuController().bind(logDirectoryField);
        Registry.getClipboardMenuController().bind(keyPasswordField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    /**
     * Opens a file selection dialog with no parent; a chosen file's absolute path goes into
     * keyFileField through FileSelectionListener2, and cancelling leaves the field unchanged.
     */
    final void showFileSelectionDialog() {
        new FileSelectionDialog(null).show(new FileSelectionListener2(this));
    }

    /**
     * Each row adds a label followed by its component, with column, row and cell constraints taken
     * from STRINGS.
     */
    private JComponent createFormPanel() {

        final JPanel panel = new JPanel(new MigLayout("", STRINGS[27], STRINGS[33]));
        panel.add(nameLabel);
        panel.add(nameField, STRINGS[34]);
        panel.add(hostLabel);
        panel.add(hostField, STRINGS[34]);
        panel.add(portLabel);
        panel.add(portSpinner, STRINGS[31]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitsLabel}), STRINGS[28]);
        panel.add(usernameLabel);
        panel.add(usernameField, STRINGS[34]);
        panel.add(passwordLabel);
        panel.add(passwordField, STRINGS[34]);
        panel.add(keyFileLabel);
        panel.add(keyFileField, STRINGS[29]);
        panel.add(browseKeyFileButton, STRINGS[28]);
        panel.add(keyPasswordLabel);
        panel.add(keyPasswordField, STRINGS[34]);
        panel.add(anonymousCheckBox, STRINGS[32]);
        panel.add(remoteDirectoryCheckBox, STRINGS[32]);
        panel.add(adaptiveConnectionCheckBox, STRINGS[32]);
        panel.add(subsystemReplyCheckBox, STRINGS[32]);
        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField, STRINGS[30]);
        panel.add(browseLogDirectoryButton, STRINGS[28]);
        // A new form starts with time-to-live enabled; setDescriptor later overrides this from the
        // descriptor.
        timeToLiveCheckBox.setSelected(true);
        panel.add(timeToLiveCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{timeToLiveSpinner, timeToLiveUnitsLabel}), STRINGS[28]);

        // Wrapped in a scroll pane so the long form stays reachable in a small window.
        return new JScrollPane(panel);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[25], STRINGS[26], ""));
        panel.add(helpButton, STRINGS[24]);
        // A 12-pixel top gap separates the button row from the form above.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private static char[] scramble(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6b;
        }
        return cs;
    }

    // Decodes a string table entry with a rotating five-value XOR key.
    private static String unscramble(char[] array) {

        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 107;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }

        return new String(array).intern();
    }


    /**
     * Static table indexed throughout the class for captions, resource keys and layout
     * constraints; built once at class initialization, before any instance uses it.
     */
    private static final String[] STRINGS = {
            unscramble(scramble("")),//0
            unscramble(scramble("")),//1
            unscramble(scramble("")),//2
            unscramble(scramble("")),//3
            unscramble(scramble("")),//4
            unscramble(scramble("")),//5
            unscramble(scramble("")),//6
            unscramble(scramble("")),//7
            unscramble(scramble("")),//8
            unscramble(scramble("")),//9
            unscramble(scramble("")),//10
            unscramble(scramble("")),//11
            unscramble(scramble("")),//12
            unscramble(scramble("")),//13
            unscramble(scramble("")),//14
            unscramble(scramble("")),//15
            unscramble(scramble("")),//16
            unscramble(scramble("")),//17
            unscramble(scramble("")),//18
            unscramble(scramble("")),//19
            unscramble(scramble("")),//20
            unscramble(scramble("")),//21
            unscramble(scramble("")),//22
            unscramble(scramble("")),//23
            unscramble(scramble("")),//24
            unscramble(scramble("")),//25
            unscramble(scramble("")),//26
            unscramble(scramble("")),//27
            unscramble(scramble("")),//28
            unscramble(scramble("")),//29
            unscramble(scramble("")),//30
            unscramble(scramble("")),//31
            unscramble(scramble("")),//32
            unscramble(scramble("")),//33
            unscramble(scramble("")),//34
            unscramble(scramble("")),//35
            unscramble(scramble("")),//36
            unscramble(scramble("")),//37
            unscramble(scramble(""))//38
    };

    /**
     * Holds the panel it was created for; a selection writes the file's absolute path into the
     * key-file field, and a cancel does nothing.
     */
    static final class FileSelectionListener2 implements FileSelectionView.Listener {
        FileSelectionListener2(SftpResourcePanel2 panel) {
            outer = panel;
        }

        public void onSelect(FileSelectionView view, File file) {
            outer.keyFileField.setText(file.getAbsolutePath());
        }

        public void onCancel(FileSelectionView view)   {
        }

        final SftpResourcePanel2 outer;
    }
}
