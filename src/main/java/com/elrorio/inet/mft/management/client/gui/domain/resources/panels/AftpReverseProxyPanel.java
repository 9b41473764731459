/*
 * Swing editor form for a reverse-proxy resource, where each getter and setter reads or writes one
 * control. Timeout values cross the panel in milliseconds while the spinners hold minutes, and
 * optional values map null to an unchecked box. Building a whole descriptor, or filling the form
 * from one, goes to the PanelController given to setCallback, which receives this panel;
 * setCallback must therefore run before getDescriptor, setDescriptor or onChanged. The constructor
 * creates the controls, and initialize() lays them out, labels them, sets defaults and wires
 * listeners. The selected security mode decides whether the username, browse and secret controls
 * are enabled, and isCorrect checks required fields.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.ComboBoxItem;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AftpReverseProxyPanel extends ContextPanel implements ResourceEditor {

    private static final int DEFAULT_PORT = 3000;
    /**
     * Timeout spinners hold minutes while the getters and setters deal in milliseconds, so getters
     * multiply by this and setters divide by it.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    /**
     * strings is static, so it is filled when the class loads, before this instance initializer
     * reads it, even though it is declared at the end of the class.
     */
    private final Resources resources = new Resources(strings[5]);
    private final JLabel headerLabel = new MarkedLabel();
    private final JTextField name = new JTextField(20);
    private final JLabel addressLabel;
    private final JTextField address;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel transportLabel;
    private final JComboBox transportCombo;
    private final JLabel securityLabel;
    private final JComboBox securityCombo;
    private final JLabel usernameLabel;
    final JTextField username;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField secret;
    private final JLabel keyAliasLabel;
    private final JTextField keyAlias;
    private final JLabel passwordFieldLabel;
    private final JPasswordField password;
    private final JCheckBox anonymousCheck;
    private final JCheckBox nameDirectoryCheck;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel minutesLabel;
    private final JButton testButton;
    private final JCheckBox directoryCheck;
    private final JTextField directoryName;
    private final JButton browseDirectoryButton;
    private final JCheckBox idleTimeoutCheck;
    private final IntegerSpinner idleTimeoutSpinner;
    private final JLabel idleTimeoutLabel;
    /**
     * Stays null until setCallback runs, and every method that delegates to it needs it set.
     */
    private PanelController callback;

    public AftpReverseProxyPanel(EventContext context, boolean editable) {
        super(context);

        // editable only affects the name field; every other control stays editable whatever is
        // passed.
        name.setEditable(editable);

        addressLabel = new MarkedLabel();
        address = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535, DEFAULT_PORT);

        transportLabel = new JLabel();
        transportCombo = new JComboBox();
        securityLabel = new JLabel();
        securityCombo = new JComboBox();

        usernameLabel = new JLabel();
        username = new JTextField();
        browseButton = new JButton();
        passwordLabel = new JLabel();
        secret = new JPasswordField();

        keyAliasLabel = new MarkedLabel();
        keyAlias = new JTextField(20);
        passwordFieldLabel = new JLabel();
        password = new JPasswordField(20);

        anonymousCheck = new JCheckBox();
        anonymousCheck.setSelected(false);
        nameDirectoryCheck = new JCheckBox();

        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        minutesLabel = new JLabel();

        testButton = new JButton();

        directoryCheck = new JCheckBox();
        directoryName = new JTextField(10);
        // The action gets a chooser limited to directories and the directoryName field. By this
        // point super(context) has set context, which createFileChooser and both StringResource
        // lookups read.
        browseDirectoryButton = new JButton(new FileChooserAction(
                new StringResource(this.context, strings[4]).toString(),
                new StringResource(this.context, strings[3]).toString().charAt(0),
                createFileChooser(),
                directoryName));

        idleTimeoutCheck = new JCheckBox();
        idleTimeoutSpinner = new IntegerSpinner(1, 120, 1, 10);
        idleTimeoutLabel = new JLabel();

        // The idle-timeout spinner is tied to its checkbox here, while the anonymous and directory
        // checkboxes are wired later in bindControls.
        new EnablingController(idleTimeoutCheck, idleTimeoutSpinner);

        initialize();
    }

    public void setCallback(PanelController controller) {
        // Rejects null, so a panel never holds a missing controller once this succeeds.
        Assert.notNull(controller);
        this.callback = controller;
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return descriptor instanceof AftpReverseProxyDescriptor;
    }

    public String getResourceName() {
        return name.getText();
    }

    public void setResourceName(String text) {
        name.setText(text);
    }

    public String getAddress() {
        return address.getText();
    }

    public void setAddress(String text) {
        address.setText(text);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public long getTimeout() {
        // Converts spinner minutes to milliseconds; for example, 5 gives 5 * 60000 = 300000 ms.
        return timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    public void setTimeout(Long timeout) {
        // Integer division truncates, so 90000 ms shows as 1 minute, and a null timeout falls back
        // to 10.
        timeoutSpinner.setLongValue(timeout != null ? timeout / MILLIS_PER_MINUTE : 10);
    }

    public AftpReverseProxyDescriptor.TransportType getTransportType() {
        // The cast relies on the combo holding only ComboBoxItems whose value is a TransportType,
        // as setTransportTypes adds them.
        return (AftpReverseProxyDescriptor.TransportType) ((ComboBoxItem) transportCombo.getSelectedItem()).value;
    }

    public void setTransportType(AftpReverseProxyDescriptor.TransportType transportType) {
        // The probe item carries only the value. A non-editable JComboBox selects the model entry
        // equal to the probe and leaves the selection unchanged when none matches, so matching
        // depends on ComboBoxItem equality.
        transportCombo.setSelectedItem(new ComboBoxItem(transportType, null));
    }

    public void setTransportTypes(AftpReverseProxyDescriptor.TransportType... types) {
        // Clears the list first, so repeated calls replace the entries instead of appending. Each
        // label is looked up under a fixed key prefix joined to the constant's name.
        transportCombo.removeAllItems();
        for (AftpReverseProxyDescriptor.TransportType transportType : types)
            transportCombo.addItem(new ComboBoxItem(transportType, resources.getString(strings[2] + transportType.name())));
    }

    public AftpReverseProxyDescriptor.SecurityMode getSecurityMode() {
        return (AftpReverseProxyDescriptor.SecurityMode) ((ComboBoxItem) securityCombo.getSelectedItem()).value;
    }

    public void setSecurityMode(AftpReverseProxyDescriptor.SecurityMode mode) {
        securityCombo.setSelectedItem(new ComboBoxItem(mode, null));
    }

    public void setSecurityModes(AftpReverseProxyDescriptor.SecurityMode... modes) {
        securityCombo.removeAllItems();
        for (AftpReverseProxyDescriptor.SecurityMode mode : modes)
            securityCombo.addItem(new ComboBoxItem<AftpReverseProxyDescriptor.SecurityMode>(mode, resources.getString(strings[2]+ mode.name())));
        // After repopulating, re-derives the key-dependent controls from whatever mode is now
        // selected.
        updateKeyUsageState();
    }

    public String getKeyAlias() {
        return keyAlias.getText();
    }

    public void setKeyAlias(String text) {
        keyAlias.setText(text);
    }

    public String getPasswordValue() {
        // getPassword returns a char array, which is copied into a new String here.
        return new String(password.getPassword());
    }

    public void setPasswordValue(String text) {
        password.setText(text);
    }

    public boolean isAnonymous() {
        return anonymousCheck.isSelected();
    }

    public void setAnonymous(boolean anonymous) {
        anonymousCheck.setSelected(anonymous);
    }

    public String getUsername() {
        return username.getText();
    }

    public void setUsername(String text) {
        username.setText(text);
    }

    public String getSecret() {
        return new String(secret.getPassword());
    }

    public void setSecret(String text) {
        secret.setText(text);
    }

    public RemoteDirectory getDirectory() {
        // An unchecked box maps to the shared NULL_DIRECTORY constant, while a checked box yields
        // a new NameDirectory on each call.
        return nameDirectoryCheck.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY;
    }

    public void setDirectory(RemoteDirectory directory) {
        // Only the runtime type of the argument matters; nothing else from it is kept.
        nameDirectoryCheck.setSelected(directory instanceof RemoteDirectory.NameDirectory);
    }

    public String getDirectoryName() {
        // Returns null when the box is unchecked, whatever text remains, so a null passed to
        // setDirectoryName comes back as null.
        return directoryCheck.isSelected() ? directoryName.getText() : null;
    }

    public void setDirectoryName(String text) {
        directoryName.setText(text);
        directoryCheck.setSelected(text != null);
    }

    public Long getIdleTimeout() {
        // Null means no idle timeout; for example, checked with 10 gives 10 * 60000 = 600000 ms.
        return idleTimeoutCheck.isSelected() ? idleTimeoutSpinner.getLongValue() * MILLIS_PER_MINUTE : null;
    }

    public void setIdleTimeout(Long timeout) {
        // With null, the spinner falls back to 10 minutes but the box is unchecked, so
        // getIdleTimeout still returns null.
        idleTimeoutSpinner.setLongValue(timeout != null ? timeout / MILLIS_PER_MINUTE : 10);
        idleTimeoutCheck.setSelected(timeout != null);
    }

    public ResourceDescriptor getDescriptor() {
        // Needs setCallback to have been called; the controller reads the form through this
        // panel's getters.
        return callback.buildDescriptor(this);
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        callback.fill(this, descriptor);
    }

    public boolean isCorrect() {
        // Checks run in order and stop at the first empty required field. The key alias is
        // required only when anonymous is not selected, and the directory name only when its box
        // is checked.
        try {
            ComponentVerifier.notEmpty(name, strings[21]);
            ComponentVerifier.notEmpty(address, strings[17]);
            if (!anonymousCheck.isSelected())
                ComponentVerifier.notEmpty(keyAlias, strings[20]);
            if (directoryCheck.isSelected())
                ComponentVerifier.notEmpty(directoryName, strings[18]);
            return true;
        } catch (VerificationException ex) {
            // Reports the failure, moves focus to the failing field and returns false instead of
            // propagating the exception.
            new Notification(context, strings[19], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[23];
    }

    protected void refresh() {
        updateKeyUsageState();
    }

    private void updateKeyUsageState() {
        // KEY_USAGE maps a security mode to the enabled state for the username, browse and secret
        // controls. A mode missing from the map leaves their current state untouched.
        Boolean b = AftpReverseProxyDescriptor.KEY_USAGE.get(getSecurityMode());
        if (b == null) {
            return;
        }
        usernameLabel.setEnabled(b);
        username.setEnabled(b);
        browseButton.setEnabled(b);
        passwordLabel.setEnabled(b);
        secret.setEnabled(b);
    }

    private void updateAnonymousFields() {
        keyAlias.setEnabled(anonymousCheck.isSelected());
        password.setEnabled(anonymousCheck.isSelected());
    }

    private JFileChooser createFileChooser() {
        // The chooser is handed to the action that writes into directoryName, so it only allows
        // directories.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[22]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void initialize() {
        // Components are added and labelled first, and bindControls runs after selectDefaults, so
        // the idle-timeout box is already checked before the remaining controllers and listeners
        // attach.
        buildLayout();
        applyLabels();
        selectDefaults();
        bindControls();
    }

    private void selectDefaults() {
        idleTimeoutCheck.setSelected(true);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The scrollable field form and the test-button panel go into separate BorderLayout
        // positions, whose constraint keys come from strings.
        add(createFieldPanel(), strings[1]);
        add(createButtonPanel(), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        headerLabel.setText(
                resources.getString(strings[35]));
        addressLabel.setText(
                resources.getString(strings[25]));
        portLabel.setText(
                resources.getString(strings[31]));
        transportLabel.setText(
                resources.getString(strings[30]));
        securityLabel.setText(
                resources.getString(strings[27]));
        timeoutLabel.setText(
                resources.getString(strings[28]));
        minutesLabel.setText(
                resources.getString(strings[36]));
        keyAliasLabel.setText(
                resources.getString(strings[26]));
        passwordFieldLabel.setText(
                resources.getString(strings[39]));
        anonymousCheck.setText(
                resources.getString(strings[38]));
        nameDirectoryCheck.setText(
                resources.getString(strings[32]));
        usernameLabel.setText(
                resources.getString(strings[37]));
        browseButton.setText(
                resources.getString(strings[34]));
        passwordLabel.setText(
                resources.getString(strings[42]));
        directoryCheck.setText(
                resources.getString(strings[33]));
        idleTimeoutCheck.setText(
                resources.getString(strings[29]));
        idleTimeoutLabel.setText(
                resources.getString(strings[24]));
        testButton.setText(
                resources.getString(strings[40]));
        testButton.setMnemonic(
                resources.getChar(strings[41]));
    }

    private void bindControls() {
        // anonymousCheck governs the key alias and password fields, and directoryCheck governs the
        // directory name and its browse button; isCorrect matches this by validating those fields
        // only in the corresponding checkbox state.
        new DisablingController(anonymousCheck, keyAliasLabel, keyAlias, passwordFieldLabel, password);
        new EnablingController(directoryCheck, directoryName, browseDirectoryButton);

        // Each listener is built with this panel so it can act on the form.
        securityCombo.addItemListener(new CheckBoxStateListener(this));
        browseButton.addActionListener(new ExecuteActionListener(this));
        testButton.addActionListener(new SecondaryActionListener(this));

        // Binds each text and password field, secret and password included, to the registry's
        // clipboard menu controller.
        Registry.getClipboardMenuController().bind(name);
        Registry.getClipboardMenuController().bind(address);
        Registry.getClipboardMenuController().bind(keyAlias);
        Registry.getClipboardMenuController().bind(username);
        Registry.getClipboardMenuController().bind(directoryName);
        Registry.getClipboardMenuController().bind(secret);
        Registry.getClipboardMenuController().bind(password);
    }

    final void browseDirectory() {
        // Opens the selection dialog with no parent and hands its result to a listener built with
        // this panel.
        new FileSelectionDialog(null).show(new KeyFileSelectionListener(this));
    }

    protected void onChanged() {
        // Passes the whole panel to the callback, so setCallback must have run first.
        callback.apply(this);
    }

    private JComponent createFieldPanel() {
        // Rows pair a label with its control, and constraint strings come from the strings table.
        // Each timeout spinner shares a cell with its unit label through UITools.createPanel.
        JPanel panel = new JPanel(new MigLayout("", strings[11], strings[6]));
        panel.add(headerLabel);
        panel.add(name, strings[13]);
        panel.add(addressLabel);
        panel.add(address, strings[13]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[9]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(timeoutSpinner, minutesLabel), strings[12]);
        panel.add(transportLabel);
        panel.add(transportCombo, strings[9]);
        panel.add(securityLabel);
        panel.add(securityCombo, strings[9]);
        panel.add(keyAliasLabel);
        panel.add(keyAlias, strings[13]);
        panel.add(passwordFieldLabel);
        panel.add(password, strings[13]);
        panel.add(usernameLabel);
        panel.add(username, strings[8]);
        panel.add(browseButton, strings[12]);
        panel.add(passwordLabel);
        panel.add(secret, strings[13]);
        panel.add(anonymousCheck, strings[7]);
        panel.add(nameDirectoryCheck, strings[7]);
        panel.add(directoryCheck);
        panel.add(directoryName, strings[10]);
        panel.add(browseDirectoryButton, strings[12]);
        panel.add(idleTimeoutCheck);
        panel.add(UITools.createPanel(idleTimeoutSpinner, idleTimeoutLabel), strings[12]);
        // Wrapped in a scroll pane so the long form remains reachable when the panel is small.
        return new JScrollPane(panel);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[14], strings[15], ""));
        panel.add(testButton, strings[16]);
        // The 12-pixel top gap separates the test button from the fields above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Text used across the panel as resource keys, layout constraints, titles and messages, each
     * produced by decode when the class loads.
     */
    private static final String[] strings = new String[] {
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
     * A one-character input has its only character XORed with 101 before decode applies its own
     * key; inputs of any other length pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char s = chars[i];
            chars[i] = (char) (s ^ switch (i % 5) {
                case 0 -> 16;
                case 1 -> 78;
                case 2 -> 98;
                case 3 -> 6;
                default -> 101;
            });
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
