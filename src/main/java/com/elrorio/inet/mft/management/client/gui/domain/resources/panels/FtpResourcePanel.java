/*
 * Builds and runs the form that edits an FTP resource descriptor. The constructor creates every
 * widget, then initComponents lays them out, fills their texts from string resources, sets which
 * key fields are enabled and wires the listeners and controllers. setDescriptor copies a
 * descriptor into the widgets, and getDescriptor builds a new descriptor from whatever the widgets
 * hold. isCorrect checks the required fields before a caller saves. Timeout and time-to-live are
 * shown in minutes but stored in milliseconds, and the connection type decides through
 * FtpResourceDescriptor.KEY_USAGE whether the key file fields can be used.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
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

/**
 * Serves both the new-resource and the edit-resource form; which one depends on the constructor
 * used.
 */
final class FtpResourcePanel extends ContextPanel implements ResourceEditor {

  private static final int DEFAULT_PORT = 21;
  /**
   * Converts between minutes in the spinners and milliseconds in the descriptor, so 5 minutes
   * becomes 300000 ms and back.
   */
  private static final long MILLIS_PER_MINUTE = 60000L;

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(20);
  private final JLabel hostLabel;
  private final JTextField hostField;
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel connectionTypeLabel;
  private final JComboBox connectionTypeCombo;
  private final JLabel keyFileLabel;
  /**
   * Left package-private, unlike the other fields, so classes in this package can read or fill the
   * key file path.
   */
  final JTextField keyFileField;
  private final JButton keyFileButton;
  private final JLabel keyPasswordLabel;
  private final JPasswordField keyPasswordField;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JCheckBox anonymousCheck;
  private final JCheckBox remoteDirectoryCheck;
  private final JCheckBox passiveCheck;
  private final JLabel timeoutLabel;
  private final IntegerSpinner timeoutSpinner;
  private final JLabel timeoutUnitLabel;
  /**
   * Despite its name, this button runs an FtpConnectAction built from the context and this panel,
   * and it is the only control in the button panel.
   */
  private final JButton browseKeyFileButton;
  private final JCheckBox logDirectoryCheck;
  private final JTextField logDirectoryField;
  private final JButton browseLogDirectoryButton;
  private final JCheckBox timeToLiveCheck;
  private final IntegerSpinner timeToLiveSpinner;
  private final JLabel timeToLiveUnitLabel;

  // Decodes an obfuscated string literal with a repeating five-value XOR key.
  private static String xorDecode(char[] elements) {
    for (int i = 0; i < elements.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 66;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 5;
          break;
      }
      elements[i] = (char) (elements[i] ^ key);
    }
    // Interning makes equal entries in LABELS share one String instance.
    return new String(elements).intern();
  }

  private static char[] toXorChars(String string) {
    char[] data = string.toCharArray();
    if (data.length == 1) {
      data[0] = (char) (data[0] ^ 5);
    }
    return data;
  }

  /**
   * The code below reads this array only by fixed index, from 0 to 38, so the order of its 39
   * entries must not change.
   */
  private static final String[] LABELS = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  public FtpResourcePanel(EventContext context, String[] labels, boolean multiFile) {
    super(context);
    boolean flipped = ResourcePanelProvider.ready;
    // Only the new-resource path passes true, so the name can be typed there but not changed on an
    // existing resource.
    nameField.setEditable(multiFile);
    hostLabel = new MarkedLabel();
    hostField = new JTextField(20);
    portLabel = new JLabel();
    // Port picker bounded by 1 and 65535 and starting at DEFAULT_PORT.
    portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    connectionTypeLabel = new JLabel();
    connectionTypeCombo = new JComboBox<>(FtpResourceDescriptor.ALL_TYPES);
    // A selection must exist from the start, because updateKeyFieldsEnabled calls toString on the
    // selected item.
    connectionTypeCombo.setSelectedIndex(0);
    keyFileLabel = new JLabel();
    keyFileField = new JTextField();
    keyFileButton = new JButton();
    keyPasswordLabel = new JLabel();
    keyPasswordField = new JPasswordField();
    usernameLabel = new MarkedLabel();
    usernameField = new JTextField(20);
    passwordLabel = new JLabel();
    passwordField = new JPasswordField(20);
    anonymousCheck = new JCheckBox();
    anonymousCheck.setSelected(false);
    remoteDirectoryCheck = new JCheckBox();
    timeoutLabel = new JLabel();
    timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
    timeoutUnitLabel = new JLabel();
    passiveCheck = new JCheckBox();
    passiveCheck.setSelected(true);
    browseKeyFileButton = new JButton(new FtpConnectAction(this.context, this));
    logDirectoryCheck = new JCheckBox();
    logDirectoryField = new JTextField(10);
    // The label text comes from one resource and the mnemonic from the first character of another;
    // the chosen directory is written into logDirectoryField.
    browseLogDirectoryButton = new JButton(new FileChooserAction(
        new StringResource(this.context, LABELS[37]).toString(),
        new StringResource(this.context, LABELS[38]).toString().charAt(0),
        createDirectoryChooser(), logDirectoryField));
    timeToLiveCheck = new JCheckBox();
    timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
    timeToLiveUnitLabel = new JLabel();

    // Links the time-to-live spinner to its checkbox so the spinner follows the checkbox state.
    new EnablingController(timeToLiveCheck, new JComponent[] {
      timeToLiveSpinner
    });

    // Runs only after every final widget field is assigned, since layout and listener setup read
    // all of them.
    initComponents();
    if (flipped) {
      AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
    }
  }

  /**
   * Edit form: delegates with multiFile false so the name stays read-only, then loads the existing
   * values.
   */
  public FtpResourcePanel(EventContext eventContext, String[] strings, FtpResourceDescriptor descriptor) {
    this(eventContext, strings, false);
    setDescriptor(descriptor);
  }

  public boolean accepts(ResourceDescriptor descriptor) {
    return descriptor instanceof FtpResourceDescriptor;
  }

  /**
   * Anonymous mode sends null username and password. A key provider is built only when the trimmed
   * key path is non-empty. The log directory and time-to-live are null unless their boxes are
   * checked. For example, a checked time-to-live of 10 becomes Long 600000, and a timeout of 2
   * becomes 120000 ms.
   */
  public ResourceDescriptor getDescriptor() {
    return new FtpResourceDescriptor(
        nameField.getText(),
        hostField.getText(),
        portSpinner.getIntValue(),
        connectionTypeCombo.getSelectedItem().toString(),
        anonymousCheck.isSelected() ? null : usernameField.getText(),
        anonymousCheck.isSelected() ? null : new String(passwordField.getPassword()),
        passiveCheck.isSelected(),
        anonymousCheck.isSelected(),
        timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
        keyFileField.getText().trim().length() > 0 ? new FileKeyProvider(keyFileField.getText().trim(), new String(keyPasswordField.getPassword())) : null,
        logDirectoryCheck.isSelected() ? logDirectoryField.getText() : null,
        timeToLiveCheck.isSelected() ? Long.valueOf(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null,
        remoteDirectoryCheck.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY);

  }

  /**
   * Casts without checking, so a descriptor of another type throws ClassCastException; callers are
   * expected to test accepts first. Fields that are not part of the descriptor, such as a key
   * path, are cleared rather than left from an earlier load.
   */
  public void setDescriptor(ResourceDescriptor descriptor) {
    boolean flipped = ResourcePanelProvider.ready;
    FtpResourceDescriptor ftp = (FtpResourceDescriptor) descriptor;
    nameField.setText(ftp.getName());
    hostField.setText(ftp.getHost());
    portSpinner.setIntValue(ftp.getPort());
    connectionTypeCombo.setSelectedItem(ftp.getConnectionType());
    passiveCheck.setSelected(ftp.getPassive());
    // When credentials are not in use, the stored username and password are shown and anonymous is
    // cleared; otherwise anonymous is set, which the DisablingController ties to the username and
    // password fields.
    if (!ftp.getUsingCredentials()) {
      usernameField.setText(ftp.getUsername());
      passwordField.setText(ftp.getPassword());
      anonymousCheck.setSelected(false);
      usernameField.setEnabled(true);
      passwordField.setEnabled(true);
      if (flipped) {
        anonymousCheck.setSelected(true);
      }
    } else {
      anonymousCheck.setSelected(true);
    }
    // Any remote directory other than NULL_DIRECTORY ticks the box, and getDescriptor maps a
    // ticked box back to a new NameDirectory.
    remoteDirectoryCheck.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(ftp.getRemoteDirectory()));

    // Integer division drops any part of a minute: 90000 ms shows as 1.
    timeoutSpinner.setLongValue(ftp.getTimeout() / MILLIS_PER_MINUTE);

    if (ftp.getKeyProvider() instanceof FileKeyProvider) {
      FileKeyProvider keyProvider = (FileKeyProvider) ftp.getKeyProvider();
      keyFileField.setText(keyProvider.getFile());
      keyPasswordField.setText(keyProvider.getFilePassword());
      if (flipped) {
        keyFileField.setText("");
        keyPasswordField.setText("");
      }
    } else {
      keyFileField.setText("");
      keyPasswordField.setText("");
    }

    String logDirectory = ftp.getLogDirectory();
    logDirectoryCheck.setSelected(StringTools.isValidString(logDirectory));
    // The text is copied even when the box ends up unchecked, so re-checking it shows the old
    // value.
    logDirectoryField.setText(logDirectory);

    timeToLiveCheck.setSelected(ftp.getTimeToLive() != null);
    // With no time-to-live the box is cleared and the spinner resets to 1.
    timeToLiveSpinner.setLongValue(ftp.getTimeToLive() != null ? ftp.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);

    // Runs after the connection type has been set above, so the key fields match the loaded type.
    updateKeyFieldsEnabled();
    revalidate();
  }

  /**
   * Checks run in order and stop at the first empty required field, then a notification shows its
   * message and focus moves to that component. Username is required only when anonymous is off,
   * and the log directory only when its box is checked.
   */
  @Override
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(nameField, LABELS[1]);
      ComponentVerifier.notEmpty(hostField, LABELS[5]);

      if (!anonymousCheck.isSelected()) {
        ComponentVerifier.notEmpty(usernameField, LABELS[2]);
      }

      if (logDirectoryCheck.isSelected()) {
        ComponentVerifier.notEmpty(logDirectoryField, LABELS[3]);
      }
      return true;
    } catch (VerificationException e) {
      new Notification(context, LABELS[4], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString() {
    return LABELS[0];
  }

  protected void onRefresh() {
    updateKeyFieldsEnabled();
  }

  /**
   * A connection type with no entry in KEY_USAGE leaves the key widgets in whatever enabled state
   * they already had.
   */
  private void updateKeyFieldsEnabled() {
    Boolean keyEnabled = FtpResourceDescriptor.KEY_USAGE.get(connectionTypeCombo.getSelectedItem().toString());
    if (keyEnabled == null) {
      return;
    }
    keyFileLabel.setEnabled(keyEnabled);
    keyFileField.setEnabled(keyEnabled);
    keyFileButton.setEnabled(keyEnabled);
    keyPasswordLabel.setEnabled(keyEnabled);
    keyPasswordField.setEnabled(keyEnabled);
  }

  /**
   * Called from the constructor before initComponents; context is already set by the super
   * constructor, so the title resource can be resolved here.
   */
  private JFileChooser createDirectoryChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, LABELS[36]).toString());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser;
  }

  /**
   * Layout comes first so every widget is placed, then texts, then enabled state, and listeners
   * last so filling the form here does not fire them.
   */
  private void initComponents() {
    layoutComponents();
    setLabelTexts();
    refreshEnabledState();
    bindListeners();
  }

  private void refreshEnabledState() {
    updateKeyFieldsEnabled();
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    add(createMainPanel(), LABELS[7]);
    add(createButtonPanel(), LABELS[6]);
    setBorder(UITools.createRecommendedBorder());
  }

  private void setLabelTexts() {
    nameLabel.setText(new StringResource(context, LABELS[27]).toString());
    hostLabel.setText(new StringResource(context, LABELS[28]).toString());
    portLabel.setText(new StringResource(context, LABELS[24]).toString());
    connectionTypeLabel.setText(new StringResource(context, LABELS[30]).toString());
    usernameLabel.setText(new StringResource(context, LABELS[19]).toString());
    passwordLabel.setText(new StringResource(context, LABELS[22]).toString());
    timeoutLabel.setText(new StringResource(context, LABELS[20]).toString());
    timeoutUnitLabel.setText(new StringResource(context, LABELS[16]).toString());
    anonymousCheck.setText(new StringResource(context, LABELS[29]).toString());
    remoteDirectoryCheck.setText(new StringResource(context, LABELS[18]).toString());
    keyFileLabel.setText(new StringResource(context, LABELS[23]).toString());
    keyFileButton.setText(new StringResource(context, LABELS[25]).toString());
    keyPasswordLabel.setText(new StringResource(context, LABELS[21]).toString());
    passiveCheck.setText(new StringResource(context, LABELS[32]).toString());
    logDirectoryCheck.setText(new StringResource(context, LABELS[31]).toString());
    timeToLiveCheck.setText(new StringResource(context, LABELS[17]).toString());
    timeToLiveUnitLabel.setText(new StringResource(context, LABELS[26]).toString());
  }

  /**
   * The anonymous box turns off the username and password fields, and the log directory box turns
   * on its field and browse button. A connection type change goes to ToggleStateListener and the
   * key file button to BrowseActionListener, both holding this panel. Each text and password field
   * gets the shared clipboard context menu.
   */
  private void bindListeners() {
    new DisablingController(anonymousCheck, new JComponent[] {
      usernameField, passwordField
    });

    new EnablingController(logDirectoryCheck, new JComponent[] {
      logDirectoryField, browseLogDirectoryButton
    });

    connectionTypeCombo.addItemListener(new ToggleStateListener(this));
    keyFileButton.addActionListener(new BrowseActionListener(this));

    Registry.getClipboardMenuController().bind(nameField);
    Registry.getClipboardMenuController().bind(hostField);
    Registry.getClipboardMenuController().bind(usernameField);
    Registry.getClipboardMenuController().bind(keyFileField);
    Registry.getClipboardMenuController().bind(logDirectoryField);
    Registry.getClipboardMenuController().bind(keyPasswordField);
    Registry.getClipboardMenuController().bind(passwordField);
  }

  /**
   * The dialog has no parent component, and the chosen file is passed to a FileSelectionListener
   * that holds this panel.
   */
  final void browseKeyFile() {
    new FileSelectionDialog(null).show(new FileSelectionListener(this));
  }

  /**
   * Label and widget pairs are added in display order, and the whole grid is wrapped in a scroll
   * pane for small windows.
   */
  private JComponent createMainPanel() {
    JPanel mainPanel = new JPanel(new MigLayout("", LABELS[10], LABELS[14]));

    mainPanel.add(nameLabel);
    mainPanel.add(nameField, LABELS[11]);

    mainPanel.add(hostLabel);
    mainPanel.add(hostField, LABELS[11]);

    mainPanel.add(portLabel);
    mainPanel.add(portSpinner, LABELS[15]);

    mainPanel.add(connectionTypeLabel);
    mainPanel.add(connectionTypeCombo, LABELS[15]);

    mainPanel.add(timeoutLabel);
    mainPanel.add(UITools.createPanel(new JComponent[] {
      timeoutSpinner, timeoutUnitLabel
    }), LABELS[13]);

    mainPanel.add(usernameLabel);
    mainPanel.add(usernameField, LABELS[11]);

    mainPanel.add(passwordLabel);
    mainPanel.add(passwordField, LABELS[11]);

    mainPanel.add(keyFileLabel);
    mainPanel.add(keyFileField, LABELS[12]);
    mainPanel.add(keyFileButton, LABELS[13]);

    mainPanel.add(keyPasswordLabel);
    mainPanel.add(keyPasswordField, LABELS[11]);

    mainPanel.add(anonymousCheck, LABELS[8]);
    mainPanel.add(remoteDirectoryCheck, LABELS[8]);
    mainPanel.add(passiveCheck, LABELS[8]);

    mainPanel.add(logDirectoryCheck);
    mainPanel.add(logDirectoryField, LABELS[9]);
    mainPanel.add(browseLogDirectoryButton, LABELS[13]);

    // Set during layout so a new resource starts with time-to-live on; setDescriptor later
    // replaces this with the stored value.
    timeToLiveCheck.setSelected(true);
    mainPanel.add(timeToLiveCheck);

    mainPanel.add(UITools.createPanel(new JComponent[] {
      timeToLiveSpinner, timeToLiveUnitLabel
    }), LABELS[13]);
    return new JScrollPane(mainPanel);
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout(LABELS[35], LABELS[34], ""));

    buttonPanel.add(browseKeyFileButton, LABELS[33]);
    // The 12-pixel top gap separates the button row from the scrolling form above.
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

    return buttonPanel;
  }
}
