/*
 * Builds the failover connection tab, with fields for host, port, timeout, username and password,
 * enabled and force-start check boxes, and a test button. The constructor creates every widget
 * first and then runs initComponents, which lays them out, sets their texts from a resource bundle
 * and wires the actions. The getters and setters read and write the widgets directly, so the panel
 * keeps no separate copy of the values. fireTest forwards to the Refreshable given to setListener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FailoverPanel implements TabProvider {
    
    /**
     * The spinner shows seconds, while getTimeout and setTimeout use milliseconds.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    
    private final Resources resources;
    private final JPanel panel;
    private final TitledBorder border;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox forceStartCheckBox;
    private final JButton testButton;
    /**
     * Stays null until setListener is called.
     */
    private Refreshable listener;
    /**
     * Index 10 names the bundle; 11, 14 and 12 are the MigLayout layout, column and row
     * constraints; 13, 15, 16, 18 and 19 are per-component constraints; the rest are label and
     * title keys.
     */
    private final static String[] keys = new String[]{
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
	};

    public FailoverPanel() {
        resources = new Resources(keys[10]);
        panel = new JPanel();
        // Created with a blank title; setLabels fills it in later.
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        // Accepts whole seconds from 1 to 999, in steps of 1.
        timeoutSpinner = new IntegerSpinner(1L, 999L, 1L);
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        enabledCheckBox = new JCheckBox();
        forceStartCheckBox = new JCheckBox();
        testButton = new JButton();
        initComponents();
    }
    public void setListener(Refreshable listener) {
        // Rejects null, so the listener can never be reset to nothing.
        Assert.notNull(listener);
        this.listener = listener;
    }
    public String getTitle() {
        return resources.getString(keys[17]);
    }
    public JComponent build() {
        return panel;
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
    public long getTimeout() {
        // For example, a spinner value of 30 gives 30000 milliseconds.
        return timeoutSpinner.getLongValue() * MILLIS_PER_SECOND;
    }
    public void setTimeout(long timeout) {
        // Integer division truncates, so 1500 ms shows as 1 second.
        timeoutSpinner.setLongValue(timeout / MILLIS_PER_SECOND);
    }
    public String getUsername() {
        return usernameField.getText();
    }
    public void setUsername(String username) {
        usernameField.setText(username);
    }
    public String getPassword() {
        // Copies the field's char array into a new String.
        return new String(passwordField.getPassword());
	}
    public void setPassword(String password) {
        passwordField.setText(password);
    }
    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }
    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }
    public boolean isForceStart() {
        return forceStartCheckBox.isSelected();
    }
    public void setForceStart(boolean forceStart) {
        forceStartCheckBox.setSelected(forceStart);
    }
    protected void fireTest() {
        // Throws NullPointerException if setListener has not been called.
        listener.refresh();
    }

    private void initComponents() {
        // Layout runs first, then the texts are set, then listeners are attached.
        layoutPanels();
        setLabels();
        bindActions();
    }

    private void layoutPanels() {
        // The outer panel and the host panel use the same three constraint keys.
        panel.setLayout(new MigLayout(keys[11], keys[14], keys[12]));
        // The host panel and the force-start box share one constraint key; the test button uses
        // the label constraint.
        panel.add(createHostPanel(), keys[19]);
        panel.add(forceStartCheckBox, keys[19]);
        panel.add(enabledCheckBox, keys[18]);
        panel.add(testButton, keys[15]);
        panel.setBorder(UITools.createRecommendedBorder());
    }
    private JComponent createHostPanel() {
        JPanel hostPanel = new JPanel(new MigLayout(keys[11], keys[14], keys[12]));
        hostPanel.add(hostLabel, keys[15]);
        hostPanel.add(hostField, keys[16]);
        hostPanel.add(portLabel, keys[15]);
        hostPanel.add(portSpinner, keys[13]);
        hostPanel.add(timeoutLabel, keys[15]);
        hostPanel.add(timeoutSpinner, keys[13]);
        hostPanel.add(usernameLabel, keys[15]);
        hostPanel.add(usernameField, keys[16]);
        hostPanel.add(passwordLabel, keys[15]);
        hostPanel.add(passwordField, keys[16]);
        // The titled etched border goes outside and the recommended border inside, as padding.
        hostPanel.setBorder(BorderFactory.createCompoundBorder(border,
                UITools.createRecommendedBorder()));
        return hostPanel;
    }
    private void setLabels() {
        enabledCheckBox.setText(resources.getString(keys[8]));
        border.setTitle(resources.getString(keys[4]));
        hostLabel.setText(resources.getString(keys[9]));
        portLabel.setText(resources.getString(keys[7]));
        timeoutLabel.setText(resources.getString(keys[5]));
        usernameLabel.setText(resources.getString(keys[2]));
        passwordLabel.setText(resources.getString(keys[3]));
        forceStartCheckBox.setText(resources.getString(keys[1]));
        testButton.setText(resources.getString(keys[6]));
        // The mnemonic character is read from the bundle, like the button text.
        testButton.setMnemonic(resources.getChar(keys[0]));
    }
    private void bindActions() {
        new DisablingController( enabledCheckBox, testButton);
        testButton.addActionListener(new ReloadListener(this));
        // Only the three text fields get the clipboard menu; the port and timeout spinners do not.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

	/**
	 * For a one-character input, masks that character first.
	 */
	private static char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	/**
	 * XORs each character with a mask picked by index modulo 5 and interns the result.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x24;break;
			case 1: chars[i] ^= 0x76;break;
			case 2: chars[i] ^= 0x3a;break;
			case 3: chars[i] ^= 0x2a;break;
			default: chars[i] ^= 0x4a;break;
			}
		}
    	return new String(chars).intern();
	}
}
