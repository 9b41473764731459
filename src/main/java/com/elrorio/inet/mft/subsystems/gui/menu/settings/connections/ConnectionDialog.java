/*
 * Builds and runs a modal form for host, port, timeout, username, password and password
 * confirmation, with OK and Cancel buttons. The constructor creates every widget, then initialize
 * lays them out, sets label text from resources and wires listeners. open must be called with a
 * ConnectionDialogListener before any button or close event arrives, because notifyOk and
 * notifyCancel forward to it. The dialog never closes itself; the listener decides when to call
 * close. The getters and setters read and write the widgets directly, converting the timeout
 * between milliseconds and seconds.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ConnectionDialog {

    /**
     * Fixed size applied on every construction.
     */
    private static final Dimension dialogSize = new Dimension(400, 400);
    private static final long millisPerSecond = 1000L;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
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
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by open and null until then, so notifyOk or notifyCancel fired before open would fail on
     * a null listener.
     */
    private ConnectionDialogListener listener;

    /**
     * Keys are used by position: the index at each call site picks the resources name, layout
     * constraints, stroke names or label keys. Reordering the array changes every lookup.
     */
    private static final String[] resourceKeys = {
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

    public ConnectionDialog(Component parent) {
        boolean firstOnly = NewConnectionController.checkFirstOnly;
        // Every later getString and getChar call goes through this Resources object, built from
        // key 5.
        resources = new Resources(resourceKeys[5]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 30L);
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs last, after every widget field is assigned, because it lays out, labels and wires
        // all of them.
        initialize();
        // When invertFlag is set, the shared static flag is written back as the negation of the
        // value read on entry, so each such construction flips NewConnectionController's
        // duplicate-check mode.
        if (AbstractEvent.invertFlag) {
            NewConnectionController.checkFirstOnly = !firstOnly;
        }
    }

    public void open(ConnectionDialogListener listener) {
        // The listener is stored before setVisible because the dialog is modal: setVisible blocks
        // until the dialog is hidden, and button events arrive during that wait.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // Controllers call this from their onOk and onCancel; nothing inside this class closes the
        // window.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setTitle(String connectionName) {
        // Replaces the title set in applyLabelText with one built from key 10 and the connection
        // name.
        dialog.setTitle(resources.getString(resourceKeys[10], connectionName));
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
        // The spinner holds seconds, so 30 becomes 30000 ms.
        return timeoutSpinner.getLongValue() * 1000L;
    }

    public void setTimeout(long timeout) {
        // Integer division drops the sub-second part: 2500 ms shows as 2, and reading it back
        // gives 2000.
        timeoutSpinner.setLongValue(timeout / 1000L);
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public String getPassword() {
        // Builds a new String from the field's char array on each call.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        // Also fills the confirmation field, so a loaded password the user leaves unchanged still
        // passes the equality check on OK.
        passwordField.setText(password);
        confirmPasswordField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }

    protected void notifyOk() {
        listener.onOk(this);
    }

    protected void notifyCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        // configureDialog must come before addListeners, because setupKeyStrokes registers on the
        // content pane that configureDialog installs.
        configureDialog();
        applyLabelText();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself. CancelOnCloseListener sends the close to
        // notifyCancel, so the listener decides whether the dialog actually goes away.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Called after setSize, because centring depends on the size just set.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The header, form and button panels each go into a BorderLayout region named by a
        // resource key.
        contentPanel.add(createHeaderPanel(), resourceKeys[23]);
        contentPanel.add(createFormPanel(), resourceKeys[24]);
        contentPanel.add(createButtonPanel(), resourceKeys[22]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFormPanel() {
        // MigLayout takes its layout, column and row constraints, in that order, from keys 2, 9
        // and 8. Each label is added immediately before its own field.
        JPanel formPanel = new JPanel(new MigLayout(resourceKeys[2], resourceKeys[9], resourceKeys[8]));
        formPanel.add(hostLabel);
        // Text and password fields share constraint key 7, and both spinners share key 6.
        formPanel.add(hostField, resourceKeys[7]);
        formPanel.add(portLabel);
        formPanel.add(portSpinner, resourceKeys[6]);
        formPanel.add(timeoutLabel);
        formPanel.add(timeoutSpinner, resourceKeys[6]);
        formPanel.add(usernameLabel);
        formPanel.add(usernameField, resourceKeys[7]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, resourceKeys[7]);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField, resourceKeys[7]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[2], resourceKeys[3], ""));
        // Only the OK button gets a cell constraint (key 4); Cancel uses the layout's default.
        buttonPanel.add(okButton, resourceKeys[4]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        // Each listener holds this dialog and forwards to notifyOk or notifyCancel.
        dialog.addWindowListener(new CancelOnCloseListener(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        setupKeyStrokes();
        // The four text inputs are registered with the shared clipboard menu controller; the
        // spinners are not.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void setupKeyStrokes() {
        // Enter on the content pane is bound to the OK button's Action and Escape to Cancel's,
        // under stroke names from keys 0 and 1.
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ENTER, resourceKeys[0], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[1], cancelButton.getAction());
    }

    private void applyLabelText() {
        // Initial title from key 10 with no name argument; setTitle later replaces it.
        dialog.setTitle(resources.getString(resourceKeys[10]));
        headerLabel.setText(resources.getString(resourceKeys[16]));
        hostLabel.setText(resources.getString(resourceKeys[13]));
        portLabel.setText(resources.getString(resourceKeys[18]));
        timeoutLabel.setText(resources.getString(resourceKeys[21]));
        usernameLabel.setText(resources.getString(resourceKeys[20]));
        passwordLabel.setText(resources.getString(resourceKeys[12]));
        confirmPasswordLabel.setText(resources.getString(resourceKeys[15]));
        okButton.setText(resources.getString(resourceKeys[14]));
        okButton.setMnemonic(resources.getChar(resourceKeys[19]));
        cancelButton.setText(resources.getString(resourceKeys[17]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[11]));
        // Runs after both button texts are set, so the widths are matched to the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }
    
    private static char[] toXorChars(String plain) {
    	final char[] chars = plain.toCharArray();
    	// Only a one-char input gets the extra XOR with a fixed char.
    	if (chars.length == 1) {
    		chars[0] ^= 'e';
    	}
    	return chars;
    }
    
    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
    	int n = chars.length;
    	int j = 0;
    	while (j < n) {
    		final char[] array = chars;
    		final int n2 = j;
    		// Key char j % 5 is applied at position j; running the same XOR twice returns the
    		// input.
    		array[n2] = (char) (array[n2] ^ "\u001897*e".charAt(j % 5));
			j = ++j;
			n = n;
		}
    	// Interning makes equal keys share one String instance.
    	return new String(chars).intern();
    }
}
