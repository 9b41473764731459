/*
 * Swing form for editing LDAP authentication settings: host, port, timeout, SSL, user and
 * search-user DNs, password with confirmation, hasher class, base DN, filter, account template and
 * failover servers. selectService copies a descriptor into the widgets. isCorrect validates the
 * widgets, and getService builds a new descriptor from them, converting the timeout between
 * seconds and milliseconds. Template lists arrive later through context events filtered by
 * ownerId, and the kept descriptor lets the chosen template be restored. Failover servers are
 * edited in a separate dialog whose controller calls back into this panel. applyChanges only stops
 * template updates.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FocusButton;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel2 extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler,
    LdapFailoverListener {

    /**
     * Built once at class load by passing each literal through stringToChars and then decode. Code
     * reaches the entries only by index, so the order of this table is what ties each label,
     * layout constraint and notification to its text.
     */
    private static final String[] resourceKeys = {decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")),
            decode(stringToChars("")), decode(stringToChars(""))};

    /**
     * Given to the hasher selector button at construction and decoded the same way as the resource
     * keys.
     */
    private static final String[] hasherNames = new String[] {decode(stringToChars("")),
            decode(stringToChars(""))};
    
    /**
     * Bundle for the failover checkbox and button texts and mnemonic. The other labels are looked
     * up through StringResource with the event context instead.
     */
    private final Resources resources = new Resources(resourceKeys[24]);

    /**
     * Standard LDAP port, used as the initial port spinner value within the 1 to 65535 range.
     */
    private static final int DEFAULT_LDAP_PORT = 389;
    /**
     * The timeout is edited in whole seconds but stored in milliseconds. For example, 30 s becomes
     * 30000 ms in getService, and 30500 ms shows as 30 s in selectService because integer division
     * drops the remainder.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    /**
     * Name this panel answers to in account template events; events carrying any other name are
     * ignored.
     */
    private final String ownerId;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel sslLabel;
    private final JCheckBox sslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JLabel searchUserDnLabel;
    private final JTextField searchUserDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox accountTemplateCheck;
    private final JComboBox accountTemplateCombo;
    private final JButton testButton;
    private final FocusButton hasherSelector;
    private final JCheckBox failoverCheck;
    private final JButton failoverButton;
    private final LdapFailoverController failoverDialog;

    /**
     * Last descriptor loaded by selectService, kept so the template choice can be reapplied when a
     * new template list arrives. It stays null for a blank panel.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;
    /**
     * Failover list being edited. It starts empty and is replaced by selectService or by the
     * dialog callback. getService reports it only while the failover box is ticked.
     */
    private LdapFailoverServerParameters[] failoverServers;

    /**
     * Every widget is created before initialize lays them out and binds listeners. The template
     * event binding comes last, because its handler writes into the combo box.
     */
    public LdapAuthenticationPanel2(EventContext context, String ownerId) {
        super(context);

        Assert.notNull(ownerId);
        this.ownerId = ownerId;

        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_LDAP_PORT);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 30L);
        sslLabel = new JLabel();
        sslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();
        searchUserDnLabel = new MarkedLabel();
        searchUserDnField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        baseDnLabel = new JLabel();
        baseDnField = new JTextField();
        filterLabel = new MarkedLabel();
        filterArea = new JTextArea(3, 20);
        accountTemplateCheck = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        testButton = new JButton(new AuthenticationServiceAction(this.context, this));
        hasherSelector = new FocusButton(this.context, hasherNames);
        failoverCheck = new JCheckBox();
        failoverButton = new JButton();
        // Each panel gets its own server dialog parented to the application frame. Connection
        // errors are reported against that dialog rather than against this panel.
        LdapServerDialog ldapServerDialog = new LdapServerDialog(Registry.getFrame());
        failoverDialog = new LdapFailoverController(ldapServerDialog, new ConnectionErrorNotifier(ldapServerDialog.getDialog()));
        failoverServers = new LdapFailoverServerParameters[0];

        initialize();

        this.context.bind(AccountTemplateEvent.class, this);
    }

    /**
     * Runs the full constructor first, so every widget that selectService writes to already
     * exists.
     */
    public LdapAuthenticationPanel2(EventContext context, String ownerId, LDAPAuthenticationServiceDescriptor descriptor) {
        this(context, ownerId);
        selectService(descriptor);
    }

    /**
     * Uses instanceof, so subclasses of the LDAP descriptor also match.
     */
    public boolean matches(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof LDAPAuthenticationServiceDescriptor;
    }

    /**
     * Builds a fresh descriptor from the widgets on each call. The template is null when the box
     * is unticked or nothing is selected. The failover list is empty while the failover box is
     * unticked, even if servers were configured.
     */
    public ServiceDescriptor getService() {
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                userDnField.getText(),
                searchUserDnField.getText(),
                new String(passwordField.getPassword()),
                baseDnField.getText(),
                filterArea.getText(),
                accountTemplateCheck.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
                hasherField.getText(),
                sslCheckBox.isSelected(),
                failoverCheck.isSelected() ? failoverServers : new LdapFailoverServerParameters[0]);
    }

    public void selectService(ServiceDescriptor serviceDescriptor) {
        // The unchecked cast throws ClassCastException for any non-LDAP descriptor, so callers are
        // expected to check matches first.
        this.descriptor = (LDAPAuthenticationServiceDescriptor)serviceDescriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        timeoutSpinner.setLongValue(this.descriptor.getConnectionTimeoutMillis() / MILLIS_PER_SECOND);
        userDnField.setText(this.descriptor.getUserDN());
        searchUserDnField.setText(this.descriptor.getSearchUserDN());
        passwordField.setText(this.descriptor.getPassword());
        // Both password fields get the stored password, so isCorrect passes until the user edits
        // one of them.
        confirmPasswordField.setText(this.descriptor.getPassword());
        String hasher = this.descriptor.getHasherClassName();
        hasherField.setText(hasher != null ? hasher : "");
        baseDnField.setText(this.descriptor.getBaseDN());
        filterArea.setText(this.descriptor.getFilter());
        // This succeeds only if the template list is already loaded; otherwise
        // onAccountTemplatesChanged repeats the selection once the list arrives.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        sslCheckBox.setSelected(this.descriptor.getUseSsl());
        // Reading length means a null array from the descriptor would throw here. The box is
        // ticked only for one or more servers.
        failoverServers = this.descriptor.getFailoverServers();
        failoverCheck.setSelected(failoverServers.length > 0);
    }

    /**
     * Edited values are not read here; callers obtain them through getService.
     */
    public void applyChanges() {
        context.unbind(AccountTemplateEvent.class, this);
    }

    /**
     * Checks run in order and stop at the first failure: host, user DN, password match, filter.
     * The failure's message is shown in a notification and focus moves to that component. For
     * example, mismatched passwords focus the first password field. The search-user DN, base DN
     * and hasher are not checked.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, resourceKeys[0]).toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, resourceKeys[4]).toString());
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                passwordField,
                new StringResource(context, resourceKeys[2]).toString());
            ComponentVerifier.notEmpty(filterArea, new StringResource(context, resourceKeys[3]).toString());
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[1], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public void onAccountTemplatesChanged(AccountTemplateEvent e) {
        // Template lists addressed to other owners are ignored.
        if (!ownerId.equals(e.getName())) {
            return;
        }
        // A new model drops the previous selection, which is why the stored descriptor's template
        // is reselected below when one was loaded.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(e.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns the raw entry at index 5 of the key table, not text looked up through
        // StringResource.
        return resourceKeys[5];
    }

    /**
     * Layout comes first so components exist in their containers, then the texts are applied. The
     * failover button is disabled before the listeners bind it to the failover checkbox, which
     * starts unticked.
     */
    private void initialize() {
        buildLayout();
        applyTexts();
        disableFailoverButton();
        bindListeners();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The form scrolls inside its own pane while the button row stays outside it.
        add(new JScrollPane(createFormPanel()), resourceKeys[23]);
        add(createButtonPanel(), resourceKeys[22]);
    }

    private void applyTexts() {
        hostLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        sslLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        sslCheckBox.setText(new StringResource(context, resourceKeys[19]).toString());
        userDnLabel.setText(new StringResource(context, resourceKeys[20]).toString());
        searchUserDnLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        confirmPasswordLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        hasherLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        baseDnLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        filterLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        accountTemplateCheck.setText(new StringResource(context, resourceKeys[17]).toString());
        // These three come from the local bundle rather than the event context.
        failoverCheck.setText(resources.getString(resourceKeys[6]));
        failoverButton.setText(resources.getString(resourceKeys[21]));
        failoverButton.setMnemonic(resources.getChar(resourceKeys[16]));
    }

    private JPanel createFormPanel() {
        JPanel formPanel = new JPanel(new MigLayout(resourceKeys[32], resourceKeys[26], resourceKeys[30]));
        formPanel.add(hostLabel);
        formPanel.add(hostField, resourceKeys[36]);
        formPanel.add(portLabel);
        formPanel.add(portSpinner, resourceKeys[25]);
        formPanel.add(timeoutLabel);
        formPanel.add(timeoutSpinner, resourceKeys[35]);
        formPanel.add(sslLabel, resourceKeys[25]);
        formPanel.add(userDnLabel);
        formPanel.add(userDnField, resourceKeys[36]);
        formPanel.add(searchUserDnLabel);
        formPanel.add(searchUserDnField, resourceKeys[36]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, resourceKeys[36]);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField, resourceKeys[36]);
        formPanel.add(baseDnLabel);
        formPanel.add(baseDnField, resourceKeys[36]);
        formPanel.add(filterLabel, resourceKeys[27]);
        formPanel.add(new JScrollPane(filterArea), resourceKeys[33]);
        formPanel.add(hasherLabel);
        formPanel.add(hasherField, resourceKeys[36]);
        formPanel.add(sslCheckBox, resourceKeys[28]);
        formPanel.add(failoverCheck, resourceKeys[34]);
        formPanel.add(failoverButton, resourceKeys[31]);
        // The controller is not stored in a field. The checkbox is ticked after the controller is
        // attached, so a blank panel starts with the template combo tied to a ticked box until
        // selectAccountTemplate finds no match.
        new EnablingController(accountTemplateCheck, new JComponent[] {accountTemplateCombo});
        accountTemplateCheck.setSelected(true);
        formPanel.add(accountTemplateCheck, resourceKeys[29]);
        formPanel.add(accountTemplateCombo, resourceKeys[25]);
        formPanel.setBorder(UITools.createRecommendedBorder());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[32], resourceKeys[38], ""));
        buttonPanel.add(hasherSelector);
        buttonPanel.add(testButton, resourceKeys[37]);
        // A 12-pixel top gap separates the buttons from the form above.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private void bindListeners() {
        Enabler.bind(failoverCheck, failoverButton);
        // Button presses go to LdapPanelActionListener, which holds this panel as its target.
        failoverButton.addActionListener(new LdapPanelActionListener(this));

        // Only text and password fields get the shared clipboard menu; the spinners, checkboxes
        // and combo box do not.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userDnField);
        Registry.getClipboardMenuController().bind(searchUserDnField);
        Registry.getClipboardMenuController().bind(hasherField);
        Registry.getClipboardMenuController().bind(baseDnField);
        Registry.getClipboardMenuController().bind(filterArea);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void disableFailoverButton() {
        failoverButton.setEnabled(false);
    }

    final void showFailoverDialog() {
        // Passes this panel as the listener together with the current list; the result comes back
        // through onServersConfigured.
        failoverDialog.attach(this, failoverServers);
    }

    public void onServersConfigured(LdapFailoverController source, LdapFailoverServerParameters[] servers) {
        // Replaces the list wholesale. The new servers reach a descriptor only when getService
        // runs with the failover box ticked.
        failoverServers = servers;
    }

    /**
     * A failed configuration keeps the previous server list unchanged.
     */
    public void onConfigurationFailed(LdapFailoverController source) {
    }

    /**
     * Scans the combo items in order and selects the first one whose name equals templateName. For
     * items A and B with name B, index 1 is selected and the box is ticked. With no match, a null
     * name or an empty list, the box is unticked instead. Every item must be an AccountTemplate,
     * or the cast fails.
     */
    private void selectAccountTemplate(String templateName) {
        for (int i = 0, count = accountTemplateCombo.getItemCount(); i < count; i++) {
            AccountTemplate template = (AccountTemplate)accountTemplateCombo.getItemAt(i);
            if (template.getName().equals(templateName)) {
                accountTemplateCheck.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        accountTemplateCheck.setSelected(false);
    }

    // First step of the string decoding: single-character strings get an extra XOR
    private static char[] stringToChars(String s) {
        // toCharArray returns a fresh array, so the XOR changes only this copy. Strings of any
        // length other than one pass through unchanged.
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x72);
        return chars;
    }

    // Second step of the string decoding: XOR with a five-value repeating key
    private static String decode(char[] encoded) {
        // The result aliases the input, so the caller's array is overwritten in place. Here each
        // array comes fresh from stringToChars.
        char[] decoded = encoded;

        for(int i = 0, slen = decoded.length; i < slen; i++){
            int value = 0;

            // The key repeats every five characters; for example, index 7 uses the same value as
            // index 2, since 7 % 5 is 2.
            switch(i % 5) {
                case 0: value = 0x20; break;
                case 1: value = 0x67; break;
                case 2: value = 0x04; break;
                case 3: value = 0x0e; break;
                default: value = 0x72;
            }

            decoded[i] = (char) (decoded[i] ^ value);
        }

        // Interning makes equal keys share one String instance.
        return new String(decoded).intern();
    }
}
