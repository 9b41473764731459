/*
 * Builds the settings tab for the log subsystem. It has an enable check box, a connection group
 * with host and port, and a group with a SyslogFacility choice and a file name, above OK and
 * cancel buttons. Callers push values in and read them back through paired getters and setters.
 * The panel keeps no copy of its own: each getter reads its component directly. OK and cancel
 * reach the registered SettingsListener through SettingsSaveListener and SettingsCancelListener.
 * The panel is built once in the constructor, and texts, layout constraints and the resource name
 * come from a static string table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.audit.SyslogFacility;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Settings panel for the log subsystem.
 */
public class LogSettingsPanel2 implements TabProvider {

    //Resources

    final Resources resources;

    //Components

    private final JPanel panel;

    /**
     * Titled border around the host and port group; it starts with an empty title, which
     * setupLabels fills in later.
     */
    private final TitledBorder connectionBorder;

    private final JLabel hostLabel;

    private final JTextField hostField;

    private final JLabel portLabel;

    /**
     * Declared as IntegerSpinner but created as a PortSpinner in the constructor.
     */
    private final IntegerSpinner portSpinner;

    private final TitledBorder levelBorder;

    private final JLabel levelLabel;

    /**
     * Holds every SyslogFacility value, and each item is drawn by LogSearchCellRenderer.
     */
    private final JComboBox levelCombo;

    private final JLabel fileLabel;

    private final JTextField fileField;

    private final JCheckBox enabledCheckBox;

    private final JButton okButton;

    private final JButton cancelButton;

    /**
     * Set through setListener and null until then; onSave and onCancel dereference it, so a
     * listener must be set before the buttons are used.
     */
    private SettingsListener listener;

    /**
     * Filled during class initialization, so the constructor's read of entry 3 as the resource
     * name always finds a filled table; the code uses fixed indices, so entry order matters.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    //Constructors

    public LogSettingsPanel2() {
        // The flag is read before the components are built, so the value written at the end is the
        // inverse of what the flag held on entry, not of any change made during construction.
        boolean flag = LogPanel.stateFlag;
        resources = new Resources(strings[3]);
        panel = new JPanel();
        connectionBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        levelBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        levelLabel = new JLabel();
        // Building the combo from values() lists the facilities in declaration order and selects
        // the first one.
        levelCombo = new JComboBox(SyslogFacility.values());
        fileLabel = new JLabel();
        fileField = new JTextField();
        enabledCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        // The components above must exist before initComponents, because every setup step reads
        // them.
        initComponents();
        // inverts the shared state flag when toggling is switched on
        if (AbstractEvent.toggleFlag) {
            LogPanel.stateFlag = !flag;
        }
    }

    //TabProvider implementation

    public String getTitle() {
        // The title is looked up in the resource bundle on every call.
        return resources.getString(strings[21]);
    }

    public JComponent build() {
        // Returns the one panel built in the constructor, the same instance every time;
        // LoggingTab.showTab depends on that to find the tab.
        return panel;
    }

    //Properties

    public void setListener(SettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public SyslogFacility getLevel() {
        // The combo holds only SyslogFacility values, so the cast matches; it returns null when
        // nothing is selected.
        return (SyslogFacility) levelCombo.getSelectedItem();
    }

    public void setLevel(SyslogFacility level) {
        // With the combo not editable, a value that is not in the list leaves the current
        // selection unchanged.
        levelCombo.setSelectedItem(level);
    }

    public String getFile() {
        return fileField.getText();
    }

    public void setFile(String file) {
        fileField.setText(file);
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    protected void onSave() {
        listener.onSave(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    //Private

    private void initComponents() {
        // The renderer and layout are set up first. setupLabels then sets texts before calling
        // makeSameWidth, and the button listeners are wired last.
        setupRenderer();
        setupLayout();
        setupLabels();
        setupListeners();
    }

    private void setupRenderer() {
        // The renderer is handed this panel when it is created.
        levelCombo.setRenderer(new LogSearchCellRenderer(this));
    }

    private void setupLayout() {
        panel.setLayout(new BorderLayout(0, 0));
        // The general settings and the button row go into a BorderLayout, at positions taken from
        // the string table.
        panel.add(createGeneralPanel(), strings[15]);
        panel.add(createButtonPanel(), strings[16]);
    }

    private void setupLabels() {
        connectionBorder.setTitle(resources.getString(strings[14]));
        hostLabel.setText(resources.getString(strings[5]));
        portLabel.setText(resources.getString(strings[6]));
        levelBorder.setTitle(resources.getString(strings[11]));
        levelLabel.setText(resources.getString(strings[4]));
        fileLabel.setText(resources.getString(strings[7]));
        enabledCheckBox.setText(resources.getString(strings[10]));
        okButton.setText(resources.getString(strings[9]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[13]));
        cancelButton.setMnemonic(resources.getChar(strings[12]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void setupListeners() {
        okButton.addActionListener(new SettingsSaveListener(this));
        cancelButton.addActionListener(new SettingsCancelListener(this));
    }

    private JComponent createGeneralPanel() {
        // The check box, the host group and the level group are each added with entry 17, the same
        // constraint the host and file text fields use.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[20], strings[19]));
        panel.add(enabledCheckBox, strings[17]);
        panel.add(createHostPanel(), strings[17]);
        panel.add(createLevelPanel(), strings[17]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Entry 0 supplies the column constraints and entry 2 places OK; cancel is added with no
        // constraint.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[0], ""));
        panel.add(okButton, strings[2]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * The host label and field and the port label and spinner share one MigLayout; the spinner
     * takes entry 18, like the facility combo.
     */
    private JComponent createHostPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[20], strings[19]));
        panel.add(hostLabel);
        panel.add(hostField, strings[17]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[18]);
        // The compound border puts the titled etched border outside and the recommended padding
        // inside.
        panel.setBorder(BorderFactory.createCompoundBorder(connectionBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    private JComponent createLevelPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[20], strings[19]));
        panel.add(levelLabel);
        panel.add(levelCombo, strings[18]);
        panel.add(fileLabel);
        panel.add(fileField, strings[17]);
        panel.setBorder(BorderFactory.createCompoundBorder(levelBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    // XOR-decodes an embedded string
    private static char[] toChars(String text) {
        // Changes only a one-character literal, XORing it with 0x30 before decode applies its own
        // key.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index % 5; for example, index 6
     * has remainder 1 and uses 79. The result is interned, so equal entries share one instance.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char value = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 48;
                    break;
            }
            target[position] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
