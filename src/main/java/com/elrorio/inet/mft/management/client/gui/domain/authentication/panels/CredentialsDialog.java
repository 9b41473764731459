/*
 * Builds a modal dialog that collects a username, password and domain, laid out as a white header,
 * a grid of fields and an OK/Cancel row. Titles, labels and button mnemonics are looked up through
 * keys held in a static string table. The constructor creates every widget and then lays them out,
 * wires them and labels them, in that order. showDialog stores the listener and shows the dialog,
 * which blocks the caller while it is modal. The controller methods report to that listener,
 * callers read the fields through the getters, and close disposes the window.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class CredentialsDialog {

    /**
     * Applied with setSize in configureDialog, so the dialog keeps this size instead of being
     * packed to fit its contents.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 250);

    /**
     * Filled once at class load, with each entry passed through toCharBuffer and then decodeChars.
     * The rest of the class uses entries only by index, so reordering them changes which key or
     * constraint each call gets.
     */
    private static final String[] STRINGS = {decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))};

    /**
     * Created as an instance field initializer, so it exists before the constructor's initialize
     * call reads texts through it; the static STRINGS table is already filled by then.
     */
    private final Resources resources = new Resources(STRINGS[8]);

//panel fields
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JButton okButton;
    private final JButton cancelButton;

//model fields
    private PanelListener listener;

//constructor
    public CredentialsDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        domainLabel = new JLabel();
        domainField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs last because layout, listener wiring and texts all read the final widget fields
        // assigned above.
        initialize();
    }

//accessors
	public void showDialog(PanelListener listener) {
        // The controller methods call the stored listener without a null check, so it has to be
        // set here before any of them run; a later call replaces it.
        Assert.notNull(listener);
        this.listener = listener;
		// Because configureDialog made the dialog modal, this call returns only once the dialog is
		// hidden or disposed.
		dialog.setVisible(true);
	}

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public String getPassword() {
        // Builds a new String from the field's char array on every call.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getDomain() {
        return domainField.getText();
    }

    public void setDomain(String domain) {
        domainField.setText(domain);
    }

//controllers
    public void close() {
        // Disposing also ends the modal wait inside showDialog.
        dialog.dispose();
    }

    public void onOk() {
        onCancel();
    }

    public void onConfirm() {
        listener.panelOpened(this);
    }

    public void onCancel() {
        listener.panelClosed(this);
    }

//initialization methods
    private void initialize() {
        // The content pane must exist before bindListeners, because setupShortcuts installs key
        // bindings on it; texts are applied last.
        configureDialog();
	    bindListeners();
	    applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
	    // Pressing the window's close button does not hide the dialog by itself; handling it is
	    // left to the window listener added in bindListeners.
	    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
	    dialog.setSize(DIALOG_SIZE);
        // Centers the dialog over the owner returned by getParent, or on screen when there is
        // none.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

	private JComponent createContentPane() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		// BorderLayout accepts only its own region names as constraints and throws
		// IllegalArgumentException for anything else, so these three entries must be region names.
		panel.add(createHeaderPanel(), STRINGS[19]);
		panel.add(createFieldsPanel(), STRINGS[20]);
		panel.add(createButtonPanel(), STRINGS[18]);
		return panel;
	}

    private JPanel createHeaderPanel() {
        // The 12-pixel gaps, white background and bottom etched border set the header apart from
        // the fields below it.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
	    panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
	    panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

	private JPanel createFieldsPanel() {
		// MigLayout takes layout, column and row constraints in that order, and every field gets
		// the same component constraint, so the label/field pairs line up as rows.
		JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[6], STRINGS[7]));
		panel.add(usernameLabel);
		panel.add(usernameField, STRINGS[5]);
		panel.add(passwordLabel);
		panel.add(passwordField, STRINGS[5]);
		panel.add(domainLabel);
		panel.add(domainField, STRINGS[5]);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

    private JPanel createButtonPanel() {
	    // This uses the same layout constraints as the field panel, its own column constraints and
	    // an empty row constraint.
	    JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[1], ""));
	    panel.add(okButton, STRINGS[0]);
	    panel.add(cancelButton);
	    panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

	private void bindListeners() {
		// Each listener object receives this dialog, so events reach its public controller
		// methods.
		dialog.addWindowListener(new EditorWindowClosingAdapter(this));
	    okButton.addActionListener(new PrimaryActionListener(this));
	    cancelButton.addActionListener(new SecondaryActionListener(this));
	    Registry.getClipboardMenuController().bind(usernameField);
	    Registry.getClipboardMenuController().bind(domainField);
	    Registry.getClipboardMenuController().bind(passwordField);
	    setupShortcuts();
    }

	private void setupShortcuts() {
	    // Enter and Escape are bound on the content pane, each under its own action key from the
	    // table, to the Action objects held by the OK and Cancel buttons.
	    UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[3], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[4], cancelButton.getAction());
	}

	private void applyTexts() {
        dialog.setTitle(resources.getString(STRINGS[15]));
        headerLabel.setText(resources.getString(STRINGS[17]));
        usernameLabel.setText(resources.getString(STRINGS[10]));
        passwordLabel.setText(resources.getString(STRINGS[9]));
        domainLabel.setText(resources.getString(STRINGS[11]));
	    okButton.setText(resources.getString(STRINGS[14]));
	    okButton.setMnemonic(resources.getChar(STRINGS[16]));
	    cancelButton.setText(resources.getString(STRINGS[13]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[12]));
	    // Must follow the setText calls, because button widths depend on their texts.
	    UITools.makeSameWidth(okButton, cancelButton);
    }

//utility code
    // removes the rotating XOR mask from an encoded string
    private static String decodeChars(char[] raw) {
        char[] buffer = raw;
        // The key cycles with i % 5; for example position 7 gives 7 % 5 = 2, so key 104 is used.
        // The array passed in is changed in place.
        for (int i = 0; i < buffer.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 120;
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(buffer).intern();
    }

    private static char[] toCharBuffer(String value) {
        final char[] raw = value.toCharArray();
        // Only a one-character input is pre-masked here. Its character is then XORed again by
        // decodeChars at index 0 with key 21, so the net mask is 120 ^ 21 = 109. Longer inputs
        // pass through unchanged.
        if (raw.length == 1) {
            raw[0] = (char)(raw[0] ^ 120);
        }
        return raw;
    }
}
