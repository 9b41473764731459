/*
 * Builds a modal Swing dialog in which the user picks a saved connection and can enter a host and
 * password, and reports each button press through a ConnectDialogListener. The constructor creates
 * every widget, then initComponents sets the combo renderer, lays out the header, form and button
 * panels, applies localized texts and binds the button, window and key listeners. The button
 * listener classes call onSettings, onConnect or onCancel, and each of these forwards to the
 * listener given to show. Because the dialog is modal, show returns only after close disposes it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ConnectDialog {

    private static final Dimension dialogSize = new Dimension(400, 250);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel connectionLabel;
    private final JComboBox connectionCombo;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JButton settingsButton;
    private final JButton connectButton;
    private final JButton cancelButton;
    /**
     * show must set this before any button event arrives, since onSettings, onConnect and onCancel
     * all call it.
     */
    private ConnectDialogListener listener;
    /**
     * Shared by every instance. The constructor raises it by one when AbstractEvent.flowSwitch is
     * set, and while it is nonzero setConnections adds only the first connection.
     */
    public static int flowState;

    public ConnectDialog(Component parent) {
        // Read before the widgets are built. With flowSwitch set, the value stored is this
        // snapshot plus one, so two constructions starting from 0 leave it at 2.
        int state = flowState;
        resources = new Resources(strings[16]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        connectionLabel = new JLabel();
        connectionCombo = new JComboBox();
        hostLabel = new JLabel();
        passwordField = new JPasswordField();
        passwordLabel = new JLabel();
        hostField = new JTextField();
        settingsButton = new JButton();
        connectButton = new JButton();
        cancelButton = new JButton();
        // initComponents places these widgets into panels and binds listeners to them, so every
        // one must already exist when it runs.
        initComponents();
        if (AbstractEvent.flowSwitch) {
            state++;
            flowState = state;
        }
    }

    public void show(ConnectDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // Setting a modal dialog visible blocks the calling thread until the dialog is disposed,
        // so show returns only after connect or cancel closes it.
        dialog.setVisible(true);
    }

    public void close() {
        // ConnectController2 calls this before it reads the selection, host and password through
        // the getters below.
        dialog.dispose();
    }

    public ManagerConnection getSelectedConnection() {
        // Returns null when the combo holds no items. The cast holds because setConnections adds
        // only ManagerConnection objects.
        return (ManagerConnection) connectionCombo.getSelectedItem();
    }

    public String getHost() {
        return hostField.getText();
    }

    public String getPassword() {
        // JPasswordField returns the password as a char array, and it is turned into a String here
        // for the listener.
        return new String(passwordField.getPassword());
    }

    public void setConnections(Collection<ManagerConnection> connections) {
        int state = flowState;
        // Clears the combo first, so a refill after a connection is added replaces the list
        // instead of appending to it. For example, three connections with flowState 0 give three
        // items; with flowState nonzero they give one.
        connectionCombo.removeAllItems();

        for (ManagerConnection connection : connections) {
            connectionCombo.addItem(connection);
            if (state != 0) {
                break;
            }
        }
    }

    public void setCredentialsVisible(boolean credentialsVisible) {
        // The host and password labels and fields are shown or hidden together as one group.
        hostLabel.setVisible(credentialsVisible);
        hostField.setVisible(credentialsVisible);
        passwordLabel.setVisible(credentialsVisible);
        passwordField.setVisible(credentialsVisible);
    }

    protected void onSettings() {
        listener.onSettings(this);
    }

    protected void onConnect() {
        listener.onConnect(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    private void initComponents() {
        // configureDialog must run before bindListeners, because setupKeyStrokes casts and uses
        // the content pane that configureDialog installs.
        initRenderer();
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void initRenderer() {
        connectionCombo.setRenderer(new ConnectionCellRenderer());
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // Closing the window from its frame does not dispose it directly; window events go to the
        // ConnectWindowListener added in bindListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres the dialog over the parent component that was passed to UITools.createDialog.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPanel() {
        // The header, form and button panels go into three BorderLayout regions, each named by its
        // own entry in strings.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), strings[21]);
        panel.add(createFormPanel(), strings[20]);
        panel.add(createButtonPanel(), strings[22]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // Uses a left-aligned flow layout with 12-pixel gaps, on a white background under an
        // etched border.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[13], strings[19], strings[17]));
        panel.add(connectionLabel);
        // Every input field gets the same constraint from strings[18], while each label takes a
        // cell with no constraint.
        panel.add(connectionCombo, strings[18]);
        panel.add(hostLabel);
        panel.add(hostField, strings[18]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[18]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[13], strings[12], ""));
        panel.add(settingsButton);
        // Only the connect button gets an extra constraint; the settings and cancel buttons are
        // added without one.
        panel.add(connectButton, strings[11]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        dialog.addWindowListener(new ConnectWindowListener(this));
        settingsButton.addActionListener(new SettingsButtonListener(this));
        connectButton.addActionListener(new ConnectButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        setupKeyStrokes();
        // The clipboard context menu is bound to the password field only.
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void setupKeyStrokes() {
        // Binds Enter and Escape on the content pane, under the keys in strings[14] and
        // strings[15], to the actions of the connect and cancel buttons.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[14], connectButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[15], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[3]));
        headerLabel.setText(resources.getString(strings[2]));
        connectionLabel.setText(resources.getString(strings[8]));
        hostLabel.setText(resources.getString(strings[4]));
        passwordLabel.setText(resources.getString(strings[6]));
        settingsButton.setText(resources.getString(strings[10]));
        // Each mnemonic is read from the resources as a single character with getChar.
        settingsButton.setMnemonic(resources.getChar(strings[0]));
        connectButton.setText(resources.getString(strings[5]));
        connectButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[1]));
        cancelButton.setMnemonic(resources.getChar(strings[7]));
        // Runs after the texts are set, because the widths being matched depend on the button
        // labels.
        UITools.makeSameWidth(connectButton, cancelButton);
    }

    /**
     * Changes only input that is exactly one character long, by XOR with a fixed value; input of
     * any other length is returned as its characters unchanged.
     */
    private static char[] encode(String text) {
        char[] arr = text.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 0xa;
        }
        return arr;
    }

    /**
     * Changes the array in place and interns the result, so equal decoded values share one String
     * instance.
     */
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // XOR each character with a key cycling over five values
            data[i] ^= (i % 5 == 0 ? 29 : (i % 5 == 1 ? 29 : (i % 5 == 2 ? 77 : (i % 5 == 3 ? 120 : 10))));
        }
        return new String(data).intern();
    }

    /**
     * Entries are found by position: inserting or reordering entries changes every strings[n]
     * lookup above.
     */
    private static final String[] strings = {
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode(""))
    };
}
