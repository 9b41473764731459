/*
 * A Swing form for creating or editing an AFTP service entry. It collects a host in an editable
 * combo pre-filled with the server's network addresses from Registry, a port from 1 to 65535 that
 * starts at 3000, a transport type and a key alias. Construction lays out the fields, sets label
 * texts from a resource lookup and fills the type list; the descriptor constructor then copies an
 * existing descriptor into those fields. getService turns the current field values into a new
 * AftpServiceDescriptor, and isCorrect checks the host before that.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.ComboBoxItem;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.TransportAddress;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AftpServicePanel extends ContextPanel implements ServiceSelector {
	private static final String[] strings = {
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))
	};
	/**
	 * Port shown in a new panel; when a descriptor is passed, selectService runs after this is set
	 * and replaces it.
	 */
	private static final int defaultPort = 3000;

	/**
	 * Field initializers run before the constructor body, so this lookup is ready when
	 * setLabelTexts runs.
	 */
	private final Resources resources = new Resources(strings[13]);

	private final JLabel hostLabel = new MarkedLabel();
	/**
	 * loadAddresses runs during field initialization, before the constructor body; it uses only
	 * Registry, not instance state.
	 */
	private final JComboBox hostCombo = new JComboBox(loadAddresses());
	private final JLabel portLabel = new MarkedLabel();
	private final PortSpinner portSpinner = new PortSpinner(1, 65535);
	private final JLabel transportLabel = new JLabel();
	private final JComboBox transportCombo = new JComboBox();
	private final JLabel keyLabel = new JLabel();
	/**
	 * Not initialized inline because it needs the constructor's keyAliases; it must be set before
	 * initComponents, which adds it to the fields panel.
	 */
	private final JComboBox keyAliasCombo;

	public AftpServicePanel(EventContext context, String[] keyAliases) {
		super(context);
		hostCombo.setEditable(true);
		keyAliasCombo = new JComboBox(keyAliases);
		initComponents();
	}

	public AftpServicePanel(EventContext context, String[] keyAliases, AftpServiceDescriptor descriptor) {
		this(context, keyAliases);
		// Runs after the other constructor's initComponents, so the descriptor's values override
		// the default port and the first transport type.
		selectService(descriptor);
	}

	public ServiceDescriptor getService() {
		// Builds a new descriptor from the live field values on each call; the host is whatever
		// text the editable combo holds, and the last argument is always false.
		return new AftpServiceDescriptor(new TransportAddress(getHost3(), getPort2()), getTransportType(), keyAliasCombo.getSelectedItem().toString(), false);
	}

	/**
	 * Matches on type alone, so any AFTP descriptor matches whatever its address or key alias.
	 */
	public boolean matches(ServiceDescriptor descriptor) {
		return descriptor instanceof AftpServiceDescriptor;
	}

	public String getHost3() {
		return hostCombo.getSelectedItem().toString();
	}

	public void setHost(String host) {
		// The host combo is editable, so a host that is not among the loaded addresses is still
		// accepted as the selection.
		hostCombo.setSelectedItem(host);
	}

	public int getPort2() {
		return portSpinner.getIntValue();
	}

	public void setPort(int port) {
		portSpinner.setIntValue(port);
	}

    public AftpServiceDescriptor.TransportType getTransportType() {
    	// Each item in the transport combo is a ComboBoxItem whose value field holds the enum
    	// constant.
    	return (AftpServiceDescriptor.TransportType)((ComboBoxItem)transportCombo.getSelectedItem()).value;
    }

    public void setTransportType(AftpServiceDescriptor.TransportType type) {
    	// A non-editable JComboBox changes its selection only when an existing item equals the one
    	// given, so this fresh item selects anything only if ComboBoxItem equality matches it.
    	transportCombo.setSelectedItem(createTypeItem(type));
    }

    /**
     * Does nothing, because getService reads the fields directly each time.
     */
    public void applyChanges() {}

    public void selectService(ServiceDescriptor service) {
		// Casts without checking, so a non-AFTP descriptor throws ClassCastException; matches can
		// be used to test first.
		AftpServiceDescriptor descriptor = (AftpServiceDescriptor)service;
		setHost(descriptor.getAddress().getHost());
		setPort(descriptor.getAddress().getPort());
		setTransportType(descriptor.getTransportType());
		keyAliasCombo.setSelectedItem(descriptor.getKeyAlias());
	}

	public boolean isCorrect() {
		try {
			// Trimming makes a host of only spaces fail as well, e.g. "  " trims to length 0 and
			// the check throws.
			ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() != 0, hostCombo, strings[5]);
			return true;
		} catch (VerificationException e) {
			// The notification shows the exception's message, then focus moves to the component
			// the exception names so the user can correct it.
			new Notification(context, strings[4], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	public String toString() {
		return strings[14];
	}

    private void initComponents() {
		// Layout must come first so the labels and combos are in place; populateTypes then sets
		// the default port and adds the types, and the first item added becomes the selection.
		buildLayout();
		setLabelTexts();
		populateTypes();
	}

	private void populateTypes() {
		portSpinner.setIntValue(defaultPort);
		// Adds one item per enum constant, in declaration order.
		for (AftpServiceDescriptor.TransportType type : AftpServiceDescriptor.TransportType.values()) {
			ComboBoxItem item = createTypeItem(type);
			transportCombo.addItem(item);
		}
	}

	private ComboBoxItem<AftpServiceDescriptor.TransportType> createTypeItem(AftpServiceDescriptor.TransportType type) {
		// The item's label is a resource lookup of a fixed prefix plus the constant's name, so a
		// constant named TCP is looked up as that prefix followed by TCP.
		return new ComboBoxItem<AftpServiceDescriptor.TransportType>(type, resources.getString(strings[6] + type.name()));
	}

	private void buildLayout() {
		setLayout(new BorderLayout(0, 0));
		// The fields panel sits in a scroll pane; the two table entries are the BorderLayout
		// positions of the fields and of the buttons.
		add(new JScrollPane(createFieldsPanel()), strings[8]);
		add(createButtonsPanel(), strings[7]);
	}

	private JPanel createFieldsPanel() {
		// Layout constraints are empty; column and row constraints come from the string table.
		JPanel panel = new JPanel(new MigLayout("", strings[0], strings[2]));
		panel.add(hostLabel);
		panel.add(hostCombo, strings[1]);
		panel.add(portLabel);
		panel.add(portSpinner, strings[3]);
		panel.add(transportLabel);
		panel.add(transportCombo, strings[3]);
		panel.add(keyLabel);
		panel.add(keyAliasCombo);
		return panel;
	}

	private JPanel createButtonsPanel() {
		// An empty button array, so the buttons panel holds no buttons.
		return UITools.createButtonsPanel(new JButton[0], 2);
	}

	private void setLabelTexts() {
		hostLabel.setText(resources.getString(strings[10]));
		portLabel.setText(resources.getString(strings[9]));
		transportLabel.setText(resources.getString(strings[12]));
		keyLabel.setText(resources.getString(strings[11]));
	}

	public String[] loadAddresses() {
		return Registry.getServerParameters().getInetAddresses();
	}

    /**
     * Copies the string into a char array and XORs its character with 76 only when it has exactly
     * one character.
     */
    private static char[] toXorChars(final String s_) {
        final char key[] = s_.toCharArray();
        if (key.length == 1) { key[0] ^= 76; }
        return key;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, changing the array in place,
     * then returns the interned string.
     */
    private static String decodeChars(final char encoded[]) {
        for (int i = 0, len = encoded.length; i < len; ++i) {
            switch (i % 5) {
            case 0: encoded[i] ^= 41; break;
            case 1: encoded[i] ^= 30; break;
            case 2: encoded[i] ^= 26; break;
            case 3: encoded[i] ^= 34; break;
            default: encoded[i] ^= 76; break;
            }
        }
        return new String(encoded).intern();
    }
}
