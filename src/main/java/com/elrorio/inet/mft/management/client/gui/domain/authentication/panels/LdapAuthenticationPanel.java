/*
 * Edits an LDAP authentication service for one domain: host, port, timeout, SSL, user DN pattern,
 * an optional account template, an empty-password flag and a list of failover servers.
 * selectService copies a descriptor into the widgets, and getService builds a new descriptor from
 * them, converting the timeout between seconds in the spinner and milliseconds in the descriptor.
 * The panel listens on its event context for account-template changes for its own domain and
 * refills the template combo; applyChanges removes that binding. The failover servers live in a
 * separate array that the failover controller replaces through a listener callback, and getService
 * includes them only while the failover box is ticked.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FocusButton;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler, LdapFailoverListener {

    /**
     * Initial value of the port spinner, whose range is 1 to 65535.
     */
    private static final int DEFAULT_PORT = 389;

	/**
	 * Converts between the seconds shown in the timeout spinner and the milliseconds stored in the
	 * descriptor.
	 */
	private static final long SECOND_MILLIS = 1000L;

    /**
     * Two entries handed to the FocusButton built in the constructor; filled in the static block
     * after STRINGS.
     */
    private static final String[] headers;

    /**
     * Entries are used only by index, as resource keys, layout constraints and the toString text,
     * so their order matters.
     */
    private static final String[] STRINGS = {decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    static {
        headers = new String[] {
				decodeChars(toCharBuffer("")),
				decodeChars(toCharBuffer(""))
		};
    }

	/**
	 * A field initializer, so it is ready before the constructor calls initialize, which reads
	 * texts through it.
	 */
	private final Resources resources = new Resources(STRINGS[0]);

//panel fields
    private final String domainName;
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
	private final JCheckBox accountTemplateCheckBox;
	private final JComboBox accountTemplateCombo;
	private final JCheckBox emptyPasswordCheckBox;
	private final JButton failoverButton;
	private final JCheckBox failoverCheckBox;
	private final JButton testButton;
	private final JButton failoverTable;

//model fields
	private final LdapFailoverController failoverController;
    /**
     * Null until selectService runs; onAccountTemplatesChanged uses it to restore the template
     * selection after the combo's model is replaced.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;
    /**
     * Starts as an empty array and is replaced only by selectService and onServersConfigured;
     * unticking the failover box does not clear it.
     */
    private LdapFailoverServerParameters[] failoverServers;

//constructors
    public LdapAuthenticationPanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 30L);
        sslLabel = new JLabel();
        sslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();
        accountTemplateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        emptyPasswordCheckBox = new JCheckBox();
        failoverButton = new JButton(new AuthenticationServiceAction(this.context, this));
	    failoverTable = new FocusButton(this.context, headers);
        failoverCheckBox = new JCheckBox();
        testButton = new JButton();
        // Each panel creates its own server dialog, owned by the application frame, and gives the
        // controller a notifier tied to that dialog's window.
        LdapServerDialog dialog = new LdapServerDialog(Registry.getFrame());
        failoverController = new LdapFailoverController(dialog, new ConnectionErrorNotifier(dialog.getDialog()));
        failoverServers = new LdapFailoverServerParameters[0];
        initialize();

        // Bound after initialize, so template events arrive only once the combo exists; the
        // binding stays until applyChanges.
        this.context.bind(AccountTemplateEvent.class, this);
    }

    public LdapAuthenticationPanel(EventContext context, String domainName, LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        // Right after construction the combo is empty, so selectAccountTemplate finds nothing and
        // unticks the template box. The stored descriptor lets a later template event for this
        // domain restore the selection.
        selectService(descriptor);
    }

//ServiceSelector implementation
    public boolean matches(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    /**
     * A spinner value of 30 becomes 30 * 1000 = 30000 ms. The template name is sent only when the
     * box is ticked and an item is selected, otherwise null. The failover list is sent only when
     * its box is ticked, otherwise as a new empty array.
     */
    public ServiceDescriptor getService() {
        //noinspection ConstantConditions
        return new LDAPAccessAuthenticationServiceDescriptor(hostField.getText(), portSpinner.getIntValue(),
                timeoutSpinner.getIntValue() * SECOND_MILLIS, userDnField.getText(), accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
                sslCheckBox.isSelected(), emptyPasswordCheckBox.isSelected(),
                failoverCheckBox.isSelected() ? failoverServers : new LdapFailoverServerParameters[0]);
    }

    public void selectService(ServiceDescriptor serviceDescriptor) {
        // A descriptor of another type throws ClassCastException here, so callers are expected to
        // check matches first.
        descriptor = (LDAPAccessAuthenticationServiceDescriptor)serviceDescriptor;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        // Integer division truncates, so 2500 ms shows as 2 seconds and getService would then
        // write back 2000.
        timeoutSpinner.setLongValue(descriptor.getConnectionTimeoutMillis() / SECOND_MILLIS);
        userDnField.setText(descriptor.getUserDNPattern());
        selectAccountTemplate(descriptor.getAccountTemplate());
        sslCheckBox.setSelected(descriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(descriptor.getEmptyPasswordAllowed());
        failoverServers = descriptor.getFailoverServers();
        // The failover box is ticked exactly when the descriptor has servers; a null array from
        // the descriptor would throw on length.
        failoverCheckBox.setSelected(failoverServers.length > 0);
    }

    public void applyChanges() {
        // Only ends the template subscription; the edited values are read through getService.
        context.unbind(AccountTemplateEvent.class, this);
    }

    /**
     * Checks the host first and the user DN second, so only the first empty one is reported. Its
     * notification is shown and focus moves to that component. Port and timeout are not checked
     * here.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, STRINGS[29]).toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, STRINGS[28]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[27], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

//AccountTemplateEventHandler implementation
    public void onAccountTemplatesChanged(AccountTemplateEvent event) {
        // Events for other domains are ignored.
        if (!domainName.equals(event.getName())) {
            return;
        }
        // Replacing the model drops the previous selection, which is why the descriptor's template
        // is selected again. With no descriptor, DefaultComboBoxModel selects the first item of a
        // non-empty array.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

	public void onServersConfigured(LdapFailoverController failoverController, LdapFailoverServerParameters[] servers) {
		// Stores the array as given; it reaches the descriptor only through getService while the
		// failover box is ticked.
		failoverServers = servers;
	}

	/**
	 * Leaves failoverServers untouched, so the previous list stays in effect after a failed
	 * configuration.
	 */
	public void onConfigurationFailed(LdapFailoverController failoverController) {
	}

    public String toString() {
        // The display text comes from the string table rather than from the descriptor.
        return STRINGS[14];
    }

//init code
    private void initialize() {
	    // The layout must be built before the test button is disabled and the listeners are bound;
	    // labels come last.
	    buildLayout();
	    disableTestButton();
	    bindListeners();
	    applyLabels();
    }

	private void disableTestButton() {
		testButton.setEnabled(false);
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
	    add(new JScrollPane(createConnectionPanel()), STRINGS[12]);
	    add(createButtonPanel(), STRINGS[13]);
    }

    private void applyLabels() {
	    hostLabel.setText(new StringResource(context, STRINGS[9]).toString());
	    portLabel.setText(new StringResource(context, STRINGS[11]).toString());
	    timeoutLabel.setText(new StringResource(context, STRINGS[6]).toString());
        sslLabel.setText(new StringResource(context, STRINGS[5]).toString());
        sslCheckBox.setText(new StringResource(context, STRINGS[1]).toString());
        userDnLabel.setText(new StringResource(context, STRINGS[7]).toString());
        accountTemplateCheckBox.setText(new StringResource(context, STRINGS[4]).toString());
        emptyPasswordCheckBox.setText(new StringResource(context, STRINGS[2]).toString());
	    failoverCheckBox.setText(resources.getString(STRINGS[10]));
	    testButton.setText(resources.getString(STRINGS[3]));
	    testButton.setMnemonic(resources.getChar(STRINGS[8]));
    }

    private JPanel createConnectionPanel() {
	    JPanel panel = new JPanel(new MigLayout(STRINGS[17], STRINGS[19], STRINGS[24]));
	    panel.add(hostLabel);
	    panel.add(hostField, STRINGS[18]);
	    panel.add(portLabel);
		panel.add(portSpinner, STRINGS[23]);
	    panel.add(timeoutLabel);
		panel.add(timeoutSpinner, STRINGS[22]);
		panel.add(sslLabel, STRINGS[23]);
		panel.add(userDnLabel);
	    panel.add(userDnField, STRINGS[18]);
	    panel.add(sslCheckBox, STRINGS[21]);
	    panel.add(emptyPasswordCheckBox, STRINGS[21]);
	    panel.add(failoverCheckBox, STRINGS[25]);
	    panel.add(testButton, STRINGS[20]);
	    // Links the combo's enabled state to the template checkbox, which is then ticked by
	    // default before any descriptor is loaded.
	    new EnablingController(accountTemplateCheckBox, new JComponent[] {accountTemplateCombo});
	    accountTemplateCheckBox.setSelected(true);
	    panel.add(accountTemplateCheckBox, STRINGS[26]);
	    panel.add(accountTemplateCombo, STRINGS[23]);
	    panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(STRINGS[17], STRINGS[16], ""));
		panel.add(failoverTable);
		panel.add(failoverButton, STRINGS[15]);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return panel;
	}

	private void bindListeners() {
	    // The test button starts disabled from disableTestButton and is then tied to the failover
	    // checkbox by Enabler.
	    Enabler.bind(failoverCheckBox, testButton);
	    testButton.addActionListener(new FailoverButtonListener(this));
	    Registry.getClipboardMenuController().bind(hostField);
	    Registry.getClipboardMenuController().bind(userDnField);
    }

//controller code
    final void openFailoverDialog() {
	    // The current server array goes to the controller, with this panel as its listener, so
	    // results come back through onServersConfigured or onConfigurationFailed.
	    failoverController.attach(this, failoverServers);
    }

	private void selectAccountTemplate(String name) {
        // A linear scan by template name, where the first match wins. Every combo item must be an
        // AccountTemplate or the cast fails; a null name matches nothing.
        for (int i = 0, count = accountTemplateCombo.getItemCount(); i < count; i ++) {
            if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        // Reached when nothing matches, including an empty combo or a null name. Unticking the box
        // makes getService send a null template.
        accountTemplateCheckBox.setSelected(false);
    }

    // removes the rotating XOR mask from an encoded string
    private static String decodeChars(char[] raw) {
        char[] buffer = raw;
        // Key by i % 5 is 90, 74, 81, 65, 38; for example position 8 gives 8 % 5 = 3, so key 65 is
        // used. The array passed in is changed in place.
        for (int i = 0; i < buffer.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 38;
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        return new String(buffer).intern();
    }

    private static char[] toCharBuffer(String value) {
        final char[] raw = value.toCharArray();
        if (raw.length == 1) {
            // A one-character input gets a net mask of 38 ^ 90 = 124 after decodeChars applies key
            // 90 at index 0; longer inputs pass through unchanged.
            raw[0] = (char)(raw[0] ^ 38);
        }
        return raw;
    }
}
