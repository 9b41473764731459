/*
 * A wizard step that builds a form for creating or editing one directory monitor. The constructor
 * that takes a root name loads the account logins for the owner list, lays out the form, wires the
 * checkbox-to-control bindings and sets defaults. The edit constructor then copies an existing
 * monitor into the widgets, turning milliseconds into seconds and bytes into megabytes, and locks
 * the name. buildMonitor runs the same conversions the other way after isCorrect has checked the
 * name and path. Latency, quota and owner come back as null when their checkbox is off.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MonitorEditPanel extends AbstractWizardPanel {

    /**
     * Converts between the monitor's milliseconds and the seconds shown in the spinners, in both
     * directions. For example, 600000 ms shows as 600 and is saved back as 600000.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    /**
     * Converts quotas between bytes and the megabytes shown. On load the integer division drops
     * any remainder, so 1572864 bytes shows as 1 and is saved back as 1048576.
     */
    private static final long BYTES_PER_MEGABYTE = 1024 * 1024;
    /**
     * Has the same value as BYTES_PER_MEGABYTE, but here it only sets the upper limit of the quota
     * spinner.
     */
    private static final long BYTES_PER_MEGABYTE_ALT = 1048576;
    private static final long QUOTA_STEP = 100; // megabytes

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);

    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * Field initializers run in the order they are written, so pathField already exists when
     * createBrowseAction hands it to the action. The super constructor has also already set
     * context. Moving this line above pathField would pass null.
     */
    private final JButton browseButton = new JButton(createBrowseAction());

    private final JLabel timeoutLabel = new JLabel();
    /**
     * In a new panel, setDefaultValues later sets this spinner to 600. In edit mode the monitor's
     * own timeout replaces that.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60*60L, 10L);

    private final JCheckBox latencyCheckBox = new JCheckBox();
    private final IntegerSpinner latencySpinner = new IntegerSpinner(1L, 60*60L, 5L, 5L);

    private final JCheckBox quotaCheckBox = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, BYTES_PER_MEGABYTE_ALT, 10L, QUOTA_STEP);

    private final JCheckBox ownerCheckBox = new JCheckBox();
    /**
     * This cannot be set in a field initializer because it needs the constructor's rootName. It
     * must be assigned before initialize(), which lays it out and reads its size.
     */
    private final JComboBox ownerComboBox;

    private final JCheckBox addingCheckBox = new JCheckBox();
    private final JCheckBox changingCheckBox = new JCheckBox();
    private final JCheckBox deletingCheckBox = new JCheckBox();

    private final JCheckBox recursiveCheckBox = new JCheckBox();

    /**
     * Order matters: the owner list has to exist before initialize() uses it, and setDefaultValues
     * runs last so that its values win over the spinners' initial ones.
     */
    public MonitorEditPanel(EventContext context, String rootName) {
        super(context, new JPanel());

        ownerComboBox = new JComboBox(loadOwnerNames(rootName));

        initialize();
        setDefaultValues();
    }

    /**
     * Builds the new-monitor form first, then overwrites it with the given monitor's values. The
     * monitor must not be null.
     */
    public MonitorEditPanel(EventContext context, String rootName, DirectoryMonitor monitor) {
        this(context, rootName);

        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        // Integer division truncates, so a stored 1500 ms shows as 1 second.
        timeoutSpinner.setLongValue(monitor.getTimeout()/MILLIS_PER_SECOND);

        // A null latency means the option is not set. The checkbox stays unticked and the spinner
        // keeps its initial value.
        Long latencyPeriod = monitor.getLatencyPeriod();
        if (latencyPeriod != null) {
            latencyCheckBox.setSelected(true);
            latencySpinner.setLongValue(latencyPeriod/MILLIS_PER_SECOND);
        }

        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue()/BYTES_PER_MEGABYTE);
        }

        // A non-editable JComboBox ignores setSelectedItem for an item that is not in its list.
        // The index check therefore ticks the owner box only when the login is among the loaded
        // accounts. Otherwise the owner is dropped on save unless the user picks one. The cast
        // holds because an array-built JComboBox uses a DefaultComboBoxModel.
        String owner = monitor.getOwner();
        if (owner != null) {
            ownerComboBox.setSelectedItem(owner);
            int idx = ((DefaultComboBoxModel)ownerComboBox.getModel()).getIndexOf(owner);
            ownerCheckBox.setSelected(idx != -1);
        }

        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());

        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());

        // The name cannot be changed while editing, so buildMonitor passes the original name
        // through unchanged.
        nameField.setEnabled(false);
    }

    /**
     * Runs isCorrect again, so invalid input shows its notification before the assertion is
     * checked. Timeout and latency are multiplied back by 1000. The quota is multiplied by
     * 1048576, so 500 MB becomes 524288000 bytes.
     */
    public DirectoryMonitor buildMonitor() {
        Assert.isValidState(isCorrect(), encodedStrings[7]);

        return new DirectoryMonitor(nameField.getText(), pathField.getText(), timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                addingCheckBox.isSelected(), changingCheckBox.isSelected(), deletingCheckBox.isSelected(),
                recursiveCheckBox.isSelected(),
                (quotaCheckBox.isSelected()) ? new DirectoryQuota(quotaSpinner.getLongValue() * BYTES_PER_MEGABYTE) : null,
                (latencyCheckBox.isSelected() ? new Long(latencySpinner.getLongValue() * MILLIS_PER_SECOND) : null),
                (ownerCheckBox.isSelected() ? ownerComboBox.getSelectedItem().toString() : null));
    }

    /**
     * Checks the name before the path, so only the first empty field is reported. Focus then moves
     * to that field, and the method returns false without checking anything else.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, encodedStrings[11]);
            ComponentVerifier.notEmpty(pathField, encodedStrings[10]);
        } catch (VerificationException e) {
            new Notification(context, encodedStrings[9], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The action receives pathField as its target.
     */
    private Action createBrowseAction() {
        return new FileChooserAction(new StringResource(context, encodedStrings[8]).toString(), (char)0 /*none*/,
                createFileChooser(), pathField);
    }

    /**
     * Restricted to directories, since the path field names a monitored directory.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, encodedStrings[6]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Runs last in initialize(), after layout. Every text is looked up through the panel's
     * context.
     */
    private void applyLabelTexts() {
        nameLabel.setText(new StringResource(context, encodedStrings[23]).toString());
        pathLabel.setText(new StringResource(context, encodedStrings[13]).toString());
        timeoutLabel.setText(new StringResource(context, encodedStrings[20]).toString());
        addingCheckBox.setText(new StringResource(context, encodedStrings[15]).toString());
        changingCheckBox.setText(new StringResource(context, encodedStrings[18]).toString());
        deletingCheckBox.setText(new StringResource(context, encodedStrings[21]).toString());
        recursiveCheckBox.setText(new StringResource(context, encodedStrings[19]).toString());
        quotaCheckBox.setText(new StringResource(context, encodedStrings[14]).toString());
        latencyCheckBox.setText(new StringResource(context, encodedStrings[22]).toString());
        ownerCheckBox.setText(new StringResource(context, encodedStrings[17]).toString());
        banner.showMessage(new StringResource(context, encodedStrings[16]).toString(), new StringResource(context, encodedStrings[12]).toString());
    }

    /**
     * Layout comes first, then the owner check, then the bindings and texts.
     */
    private void initialize() {
        layoutComponents();

        disableOwnerIfEmpty();

        setupBindings();
        applyLabelTexts();
    }

    private void setupBindings() {
        new EnablingController(latencyCheckBox, new JComponent[] {latencySpinner});
        new EnablingController(quotaCheckBox, new JComponent[] {quotaSpinner});
        new EnablingController(ownerCheckBox, new JComponent[] {ownerComboBox});

        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(pathField);
    }

    /**
     * With no accounts loaded, the owner cannot be ticked, and the edit constructor's index check
     * also fails on an empty list. buildMonitor then always gives a null owner.
     */
    private void disableOwnerIfEmpty() {
        if (ownerComboBox.getModel().getSize() == 0) {
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
    }

    /**
     * Each label is added before its control. The constraint strings passed with the controls
     * decide where they sit in the MigLayout grid.
     */
    private void layoutComponents() {
        contentPanel.setLayout(new MigLayout("", encodedStrings[1], encodedStrings[0]));

        contentPanel.add(nameLabel);
        contentPanel.add(nameField, encodedStrings[2]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, encodedStrings[4]);
        contentPanel.add(browseButton, encodedStrings[3]);
        contentPanel.add(timeoutLabel);
        contentPanel.add(timeoutSpinner, encodedStrings[3]);

        contentPanel.add(latencyCheckBox);
        contentPanel.add(latencySpinner, encodedStrings[3]);

        contentPanel.add(ownerCheckBox);
        contentPanel.add(ownerComboBox, encodedStrings[3]);

        contentPanel.add(quotaCheckBox);
        contentPanel.add(quotaSpinner, encodedStrings[3]);

        contentPanel.add(addingCheckBox, encodedStrings[5]);
        contentPanel.add(changingCheckBox, encodedStrings[5]);
        contentPanel.add(deletingCheckBox, encodedStrings[5]);
        contentPanel.add(recursiveCheckBox, encodedStrings[5]);
    }

    /**
     * A new monitor starts with a 600-second timeout and all three event checkboxes ticked.
     * Recursion, latency, quota and owner start off.
     */
    private void setDefaultValues() {
        timeoutSpinner.setIntValue(10 * 60);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    /**
     * A TreeSet sorts the logins and removes duplicates, so logins b, a, b give [a, b]. An empty
     * account array gives an empty array, which disables the owner controls.
     */
    private String[] loadOwnerNames(String rootName) {
        SortedSet<String> names = new TreeSet<String>();

        AccountsEvent e = new AccountsEvent(context, rootName);
        Account[] accounts = e.dispatch().getAccounts();

        for (int i=0; i<accounts.length; i++) {
            names.add(accounts[i].getLogin());
        }

        return names.toArray(new String[names.size()]);
    }

// Obfuscated strings

    private static final String[] encodedStrings = {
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

    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x0051);
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String xorDecode(char[] coded) {
        char[] xored = coded;
        for (int i=0, n=(coded = xored).length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 66; break;
                case 1: key = 65; break;
                case 2: key = 58; break;
                case 3: key = 20; break;
                default: key = 81; break;
            }
            coded[i] = (char) (coded[i] ^ key);
        }
        // The array from toXorChars is changed in place. The result is interned, so equal strings
        // share one instance.
        return new String(coded).intern();
    }
}
