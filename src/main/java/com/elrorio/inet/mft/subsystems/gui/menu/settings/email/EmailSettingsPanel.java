/*
 * Builds a mail-settings tab with an enable check box, a server group (host, port, authentication
 * choice, user, password, reply address and a test button) and a second group holding a text field
 * and two optional combo choices. The constructor creates every widget, then initialize sets the
 * renderer, layout, labels and enable bindings. Callers should fill the combos through the
 * set...Options methods before selecting values, and must register a listener before the test
 * button is used.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EmailSettingsPanel implements TabProvider {

    final Resources resources;
    private final JPanel panel;
    private final JCheckBox enableCheckBox;
    private final TitledBorder serverBorder;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel authLabel;
    private final JComboBox authCombo;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel replyLabel;
    private final JTextField replyField;
    private final JButton testButton;
    private final TitledBorder secondaryBorder;
    private final JLabel secondaryLabel;
    private final JTextField secondaryField;
    private final JCheckBox secondaryCheckBox;
    private final JComboBox secondaryCombo;
    private final JCheckBox tertiaryCheckBox;
    private final JComboBox tertiaryCombo;
    /**
     * Stays null until setListener is called, and notifyListener uses it without a check, so a
     * listener must be registered before the test button is pressed.
     */
    private EmailSettingsListener listener;

    public EmailSettingsPanel() {
        // This must come first, because initLabels and AuthOptionRenderer both read resources.
        resources = new Resources(strings[21]);

        panel = new JPanel();
        enableCheckBox = new JCheckBox();

        // Both titles start empty; initLabels fills them in later through the same TitledBorder
        // objects kept in fields.
        serverBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        hostLabel = new JLabel();
        hostField = new JTextField(30);
        portLabel = new JLabel();
        // Accepts ports 1 to 65535 and starts at 25.
        portSpinner = new PortSpinner(1L, 65535L, 25);
        authLabel = new JLabel();
        authCombo = new JComboBox();
        userLabel = new JLabel();
        userField = new JTextField(30);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(30);
        replyLabel = new JLabel();
        replyField = new JTextField(30);
        testButton = new JButton();

        secondaryBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        secondaryLabel = new JLabel();
        secondaryField = new JTextField(30);
        secondaryCheckBox = new JCheckBox();
        secondaryCombo = new JComboBox();
        tertiaryCheckBox = new JCheckBox();
        tertiaryCombo = new JComboBox();
        // Runs last, so that every final field is already assigned when layout and bindings use
        // it.
        initialize();
    }

    public void setListener(EmailSettingsListener listener) {
        // A null listener is refused here, so notifyListener never receives a null that came
        // through this setter.
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(strings[20]);
    }

    public JComponent build() {
        return panel;
    }

    /**
     * Clears the old items and their selection, so setAuth should be called after this.
     */
    public void setAuthOptions(String[] options) {
        authCombo.removeAllItems();
        for (String option : options) {
            authCombo.addItem(option);
        }
    }

    public void setSecondaryOptions(String[] options) {
        secondaryCombo.removeAllItems();
        for (String option : options) {
            secondaryCombo.addItem(option);
        }
        // The check box is enabled only when there is at least one option; an empty array leaves
        // it disabled. This matches the ComboNotEmptyCondition bound in initBindings.
        secondaryCheckBox.setEnabled(options.length > 0);
    }

    public void setTertiaryOptions(String[] options) {
        tertiaryCombo.removeAllItems();
        for (String option : options) {
            tertiaryCombo.addItem(option);
        }
        tertiaryCheckBox.setEnabled(options.length > 0);
    }

    public boolean isEnabled() {
        // Reports the check box state, not Swing's enabled flag for the panel.
        return enableCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enableCheckBox.setSelected(enabled);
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

    public String getAuth() {
        return (String) authCombo.getSelectedItem();
    }

    public void setAuth(String auth) {
        authCombo.setSelectedItem(auth);
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public String getPassword() {
        // Builds a new String from the char array that getPassword returns.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getReplyAddress() {
        return replyField.getText();
    }

    public void setReplyAddress(String address) {
        replyField.setText(address);
    }

    public String getSecondary() {
        return secondaryField.getText();
    }

    public void setSecondary(String secondary) {
        secondaryField.setText(secondary);
    }

    public String getSecondaryOption() {
        // When the box is unchecked the result is "", not null; when it is checked, the combo's
        // current selection is returned, which is null if the combo is empty.
        return secondaryCheckBox.isSelected() ? (String) secondaryCombo.getSelectedItem() : "";
    }

    public void setSecondaryOption(String option) {
        // The check box is ticked only for a valid option while the combo has items, so call this
        // after setSecondaryOptions. A non-editable JComboBox ignores a setSelectedItem whose item
        // is not in its list.
        secondaryCheckBox.setSelected(StringTools.isValidString(option) && secondaryCombo.getItemCount() > 0);
        secondaryCombo.setSelectedItem(option);
    }

    public String getTertiaryOption() {
        return tertiaryCheckBox.isSelected() ? (String) tertiaryCombo.getSelectedItem() : "";
    }

    public void setTertiaryOption(String option) {
        // Same rule as setSecondaryOption: the tertiary options must be loaded first, or the check
        // box stays unticked.
        tertiaryCheckBox.setSelected(StringTools.isValidString(option) && tertiaryCombo.getItemCount() > 0);
        tertiaryCombo.setSelectedItem(option);
    }

    /**
     * Called by TestButtonListener when the test button is clicked.
     */
    protected void notifyListener() {
        listener.onTestRequested(this);
    }

    private void initialize() {
        // The renderer is set before layout, and labels before bindings, so the widgets are
        // complete before any enabling rules are attached.
        initRenderer();
        initLayout();
        initLabels();
        initBindings();
    }

    private void initRenderer() {
        // null is allowed as the second argument because that constructor ignores it.
        authCombo.setRenderer(new AuthOptionRenderer(this, null));
    }

    private void initLayout() {
        panel.setLayout(new MigLayout(strings[22], strings[24]));
        panel.add(enableCheckBox);
        panel.add(createServerPanel(), strings[23]);
        panel.add(createSecondaryPanel(), strings[23]);
        // The recommended border adds padding around the whole tab.
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initLabels() {
        enableCheckBox.setText(resources.getString(strings[14]));

        serverBorder.setTitle(resources.getString(strings[8]));
        hostLabel.setText(resources.getString(strings[19]));
        portLabel.setText(resources.getString(strings[16]));
        authLabel.setText(resources.getString(strings[11]));
        userLabel.setText(resources.getString(strings[15]));
        passwordLabel.setText(resources.getString(strings[18]));
        replyLabel.setText(resources.getString(strings[9]));
        testButton.setText(resources.getString(strings[17]));
        // The mnemonic is a single char read from the resource bundle.
        testButton.setMnemonic(resources.getChar(strings[12]));

        secondaryBorder.setTitle(resources.getString(strings[13]));
        secondaryLabel.setText(resources.getString(strings[7]));
        secondaryCheckBox.setText(resources.getString(strings[10]));
        tertiaryCheckBox.setText(resources.getString(strings[6]));
    }

    private void initBindings() {
        // Links enableCheckBox to every server widget and to the secondary text field.
        Enabler.bind(enableCheckBox, hostField, portSpinner, authCombo, userField, passwordField, replyField, testButton, secondaryField);
        // The combo pairs also get a ComboNotEmptyCondition, so an empty combo is not tied to the
        // master box the same way as the other widgets.
        Enabler.bindWithCondition(enableCheckBox, new Enabler.ComboNotEmptyCondition(secondaryCombo), secondaryCheckBox, secondaryCombo);
        Enabler.bindWithCondition(enableCheckBox, new Enabler.ComboNotEmptyCondition(tertiaryCombo), tertiaryCheckBox, tertiaryCombo);
        // Each combo is also bound to its own check box, so it follows both that box and the
        // master box.
        Enabler.bind(secondaryCheckBox, secondaryCombo);
        Enabler.bind(tertiaryCheckBox, tertiaryCombo);

        // A click reaches notifyListener through TestButtonListener.
        testButton.addActionListener(new TestButtonListener(this));

        // Each text field, including the password field, is registered with the shared clipboard
        // menu controller from Registry.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(replyField);
        Registry.getClipboardMenuController().bind(secondaryField);
    }

    private JPanel createServerPanel() {
        // Both group panels use the same three MigLayout constraint strings from the table. The
        // per-component constraints at indices 3 to 5 set where each widget goes.
        JPanel serverPanel = new JPanel(new MigLayout(strings[0], strings[1], strings[2]));

        serverPanel.add(hostLabel);
        serverPanel.add(hostField, strings[5]);

        serverPanel.add(portLabel);
        serverPanel.add(portSpinner, strings[4]);

        serverPanel.add(authLabel);
        serverPanel.add(authCombo, strings[4]);

        serverPanel.add(userLabel);
        serverPanel.add(userField, strings[5]);

        serverPanel.add(passwordLabel);
        serverPanel.add(passwordField, strings[5]);

        serverPanel.add(replyLabel);
        serverPanel.add(replyField, strings[3]);

        serverPanel.add(testButton, strings[5]);
        // The titled border sits outside the recommended padding border.
        serverPanel.setBorder(BorderFactory.createCompoundBorder(serverBorder, UITools.createRecommendedBorder()));

        return serverPanel;
    }

    private JPanel createSecondaryPanel() {
        JPanel secondaryPanel = new JPanel(new MigLayout(strings[0], strings[1], strings[2]));

        secondaryPanel.add(secondaryLabel);
        secondaryPanel.add(secondaryField, strings[5]);
        secondaryPanel.add(secondaryCheckBox);
        secondaryPanel.add(secondaryCombo, strings[4]);
        secondaryPanel.add(tertiaryCheckBox);
        secondaryPanel.add(tertiaryCombo, strings[4]);
        secondaryPanel.setBorder(BorderFactory.createCompoundBorder(secondaryBorder, UITools.createRecommendedBorder()));

        return secondaryPanel;
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with a fixed constant; any other length is returned
            // unchanged.
            chars[0] ^= (char) 62;
        }
        return chars;
    }

    private static String charsToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            // XORs every char in place with one of five constants chosen by index modulo 5; index
            // 3, for example, uses the fourth. The result is then interned.
            chars[i] ^= i % 5 == 0 ? (char) 78 : i % 5 == 1 ? (char) 49 : i % 5 == 2 ? (char) 5 : i % 5 == 3 ? (char) 27 : (char) 62;
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load and indexed by position throughout the class, so reordering entries
     * would change which key or constraint each call gets.
     */
    private static final String[] strings = new String[]{
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };
}
