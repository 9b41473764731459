/*
 * Builds a settings tab with four labeled inputs for host, port, customer id and license key.
 * Typed getters and setters let a controller load and read values without touching the Swing
 * components. The constructor creates the components, and initComponents lays them out with
 * MigLayout, sets the localized label texts, registers the three text fields with the shared
 * clipboard menu controller, and links each label to its input. build returns the same panel each
 * time, and getTitle supplies the tab title. The bundle name, layout constraints and label keys
 * come from the labelKeys table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WebSettingsPanel implements TabProvider {

    private final Resources resources;
    private final JPanel panel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel customerIdLabel;
    private final JTextField customerIdField;
    private final JLabel licenseKeyLabel;
    private final JTextField licenseKeyField;

    public WebSettingsPanel() {
        // Static initialization fills labelKeys before any constructor runs, so the bundle name is
        // available here.
        resources = new Resources(labelKeys[1]);
        panel = new JPanel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        // Whatever the spinner shows at construction is replaced once setPort is called, for
        // example when WebSettingsController populates the panel.
        portSpinner = new PortSpinner(18580);
        customerIdLabel = new JLabel();
        customerIdField = new JTextField();
        licenseKeyLabel = new JLabel();
        licenseKeyField = new JTextField();
        // Runs only after every component field has been assigned, because each init step reads
        // them.
        initComponents();
    }

    public String getTitle() {
        return resources.getString(labelKeys[0]);
    }

    /**
     * Returns the same JPanel instance on every call. Swing allows one parent per component, so
     * adding it to a second container removes it from the first.
     */
    public JComponent build() {
        return panel;
    }

    public String getHost() {
        // Returns the text exactly as typed, without trimming or validation; it may be empty.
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

    public String getCustomerId() {
        return customerIdField.getText();
    }

    public void setCustomerId(String customerId) {
        customerIdField.setText(customerId);
    }

    public String getLicenseKey() {
        return licenseKeyField.getText();
    }

    public void setLicenseKey(String licenseKey) {
        licenseKeyField.setText(licenseKey);
    }

    private void initComponents() {
        // Layout comes first so the components are already in the panel. bindClipboard calls into
        // Registry, so the clipboard menu controller must be available when the panel is
        // constructed.
        initLayout();
        initLabels();
        bindClipboard();
        associateLabels();
    }

    private void initLayout() {
        // Components are added in label and input pairs. The three text fields share the cell
        // constraint labelKeys[4], while the port spinner uses labelKeys[5].
        panel.setLayout(new MigLayout(labelKeys[6], labelKeys[3], labelKeys[2]));
        panel.add(hostLabel);
        panel.add(hostField, labelKeys[4]);
        panel.add(portLabel);
        panel.add(portSpinner, labelKeys[5]);
        panel.add(customerIdLabel);
        panel.add(customerIdField, labelKeys[4]);
        panel.add(licenseKeyLabel);
        panel.add(licenseKeyField, labelKeys[4]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initLabels() {
        hostLabel.setText(resources.getString(labelKeys[7]));
        portLabel.setText(resources.getString(labelKeys[8]));
        customerIdLabel.setText(resources.getString(labelKeys[10]));
        licenseKeyLabel.setText(resources.getString(labelKeys[9]));
    }

    private void bindClipboard() {
        // Only the three text fields are bound; the port spinner is left out. The controller is
        // fetched from Registry again for each field.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(customerIdField);
        Registry.getClipboardMenuController().bind(licenseKeyField);
    }

    private void associateLabels() {
        // setLabelFor lets a label's mnemonic move focus to its input and gives assistive
        // technologies a name for that input.
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portSpinner);
        customerIdLabel.setLabelFor(customerIdField);
        licenseKeyLabel.setLabelFor(licenseKeyField);
    }

    // Encoded string constants, decoded once at class initialization.
    private static final String[] labelKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Applies a fixed XOR mask only to single-character input; other lengths are returned
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and interns the
     * result, so equal keys share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
