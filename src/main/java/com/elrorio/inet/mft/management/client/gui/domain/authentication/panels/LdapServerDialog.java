/*
 * A modal dialog for entering one LDAP server's host and port. Its constructor builds every widget
 * and then runs initialize, which lays out the dialog, attaches the button, window and key
 * handlers, and loads the texts from a Resources bundle. show stores the listener before making
 * the dialog visible. OK and Cancel presses, and window closing, are forwarded to
 * onDialogConfirmed or onDialogCancelled on that listener. The dialog stays up until close
 * disposes it, so the listener decides when it ends, and getHost and getPort give the current
 * field values.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that allows a user to specify an LDAP server to be used as a failover server.
 */
public class LdapServerDialog {

    /**
     * Assigned in the static block, so every instance uses the same fixed size.
     */
    private static final Dimension dialogSize;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only by show, so the button and close callbacks need show to have been called first.
     */
    private LdapServerDialogListener listener;

    /**
     * Constructs this dialog with the specified parent component.
     *
     * @param parent a parent component for the dialog
     */
    public LdapServerDialog(Component parent) {
        super();
        // Entry 21 names the bundle; the string table is already built because class
        // initialization finishes before any constructor runs.
        resources = new Resources(encodedStrings[21]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        // Limits the port to 1 through 65535, so getPort always returns a value in that range.
        portSpinner = new PortSpinner(1, 65535);
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    private void initialize() {
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close control does nothing by itself; the listener added in bindListeners
        // handles closing.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Being modal makes setVisible in show block the caller until close disposes the dialog.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centers the dialog over the parent passed to UITools.createDialog.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // Entries 12, 10 and 11 are the BorderLayout regions for the header, host fields and
        // buttons.
        contentPane.add(createHeaderPanel(), encodedStrings[12]);
        contentPane.add(createHostPanel(), encodedStrings[10]);
        contentPane.add(createButtonPanel(), encodedStrings[11]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createHostPanel() {
        // Entries 16, 13 and 15 are the MigLayout layout, column and row constraints, and entry 14
        // is the host field's cell constraint.
        JPanel hostPanel = new JPanel(new MigLayout(encodedStrings[16], encodedStrings[13], encodedStrings[15]));
        hostPanel.add(hostLabel);
        hostPanel.add(hostField, encodedStrings[14]);
        hostPanel.add(portLabel);
        hostPanel.add(portSpinner, encodedStrings[17]);
        hostPanel.setBorder(UITools.createDataBorder());
        return hostPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[20], encodedStrings[18], ""));
        // Entry 19 is the OK button's cell constraint; Cancel takes the default cell.
        buttonPanel.add(okButton, encodedStrings[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void bindListeners() {
        // The window, OK and Cancel listeners all call back into this dialog's protected handlers.
        dialog.addWindowListener(new PanelWindowClosingAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        // Binds the clipboard menu to the host field only; the port spinner has no such binding.
        Registry.getClipboardMenuController().bind(hostField);
        setupKeyStrokes();
    }

    protected void onOkPressed() {
        // Only forwards the press; whether the dialog closes is up to the listener.
        listener.onDialogConfirmed(this);
    }

    protected void onCancelPressed() {
        listener.onDialogCancelled(this);
    }

    protected void onWindowClosing() {
        // A window-close request is treated exactly like Cancel.
        onCancelPressed();
    }

    private void setupKeyStrokes() {
        // Binds Enter to the OK button's action and Escape to the Cancel button's action on the
        // content pane.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[0], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[6]));
        headerLabel.setText(resources.getString(encodedStrings[7]));
        hostLabel.setText(resources.getString(encodedStrings[8]));
        portLabel.setText(resources.getString(encodedStrings[4]));
        okButton.setText(resources.getString(encodedStrings[3]));
        // Each mnemonic is read with resources.getChar from its own key.
        okButton.setMnemonic(resources.getChar(encodedStrings[9]));
        cancelButton.setText(resources.getString(encodedStrings[5]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[2]));
        // Runs after the texts are set, so both buttons take the width needed for the longer text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Shows this dialog and registers a listener.
     *
     * @param listener a dialog listener
     */
    public void show(LdapServerDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The listener is stored before setVisible because the modal dialog's callbacks fire while
        // this call is still blocked.
        dialog.setVisible(true);
    }

    /**
     * Closes this dialog.
     */
    public void close() {
        // Disposing ends the modal wait, so the blocked show call returns.
        dialog.dispose();
    }

    /**
     * Returns the server host of this dialog.
     *
     * @return the server host
     */
    public String getHost() {
        return hostField.getText();
    }

    /**
     * Sets the server host on this dialog.
     *
     * @param host the server host to be set
     */
    public void setHost(String host) {
        hostField.setText(host);
    }

    /**
     * Returns the current port number on this dialog.
     *
     * @return the port number
     */
    public int getPort() {
        // Returns the spinner's value, which is always within the constructor's range of 1 to
        // 65535.
        return portSpinner.getIntValue();
    }

    /**
     * Sets the specified port number on this dialog.
     *
     * @param port the port to be set
     */
    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Returns this dialog's window.
     *
     * @return this dialog
     */
    public Component getDialog() {
        return dialog;
    }

    static {
        // Static initializers run in textual order, so dialogSize is set before the string table
        // below is built.
        dialogSize = new Dimension(400, 250);
    }

    /**
     * Each entry is built at class load through toXorChars and xorToString, and the entries are
     * used only by index as resource keys, layout constraints and keystroke names.
     */
    private static final String[] encodedStrings = {
            xorToString(toXorChars("")),//0
            xorToString(toXorChars("")),//1
            xorToString(toXorChars("")),//2
            xorToString(toXorChars("")),//3
            xorToString(toXorChars("")),//4
            xorToString(toXorChars("")),//5
            xorToString(toXorChars("")),//6
            xorToString(toXorChars("")),//7
            xorToString(toXorChars("")),//8
            xorToString(toXorChars("")),//9
            xorToString(toXorChars("")),//10
            xorToString(toXorChars("")),//11
            xorToString(toXorChars("")),//12
            xorToString(toXorChars("")),//13
            xorToString(toXorChars("")),//14
            xorToString(toXorChars("")),//15
            xorToString(toXorChars("")),//16
            xorToString(toXorChars("")),//17
            xorToString(toXorChars("")),//18
            xorToString(toXorChars("")),//19
            xorToString(toXorChars("")),//20
            xorToString(toXorChars("")),//21
        };

    private static char[] toXorChars(String s) {
        char[] retChars = s.toCharArray();
        // Only a one-character input is XORed here; all other inputs pass unchanged to
        // xorToString.
        if (retChars.length == 1) {
            retChars[0] ^= 0x36;
        }
        return retChars;
    }
    /**
     * Changes the given array in place, XORing each character with the key chosen by its index
     * modulo 5, for example index 5 uses the case 0 key, and returns the interned string.
     */
    private static String xorToString(char[] s) {
        final int L = s.length;
        int key;
        for (int i = 0; i < L; ++i) {
            switch (i%5) {
            default: key=54; break;
            case 0: key=52; break;
            case 1: key=52; break;
            case 2: key=31; break;
            case 3: key=121; break;
            }
            s[i] ^= key;
        }
        return new String(s).intern();
    }
}
