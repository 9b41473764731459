/*
 * Builds a modal username-and-password dialog around a JDialog and reports the user's choice to a
 * ResourceCredentialsListener instead of closing itself. The constructor creates the components,
 * then lays out the window, wires the OK, Cancel, window-close and keyboard triggers, and fills
 * labels from a Resources lookup whose keys come from the static texts table. show() blocks until
 * the dialog is disposed, so the listener's onConfirm or onCancel must call hide() for it to
 * return.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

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

import net.miginfocom.swing.MigLayout;

public class ResourceCredentialsDialog
{

    public ResourceCredentialsDialog(Component parent)
    {
        dialog = UITools.createDialog(parent);
        descriptionLabel = new JLabel();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * The listener is stored before setVisible because the modal call blocks and confirm or cancel
     * can fire while it is open; a null listener fails the assertion.
     */
    public void show(ResourceCredentialsListener listener)
    {
        com.elrorio.util.Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide()
    {
        dialog.dispose();
    }

    public String getUsername()
    {
        return usernameField.getText();
    }

    public void setUsername(String username)
    {
        usernameField.setText(username);
    }

    public String getPassword()
    {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password)
    {
        passwordField.setText(password);
    }

    /**
     * Treats a window close exactly like Cancel; with DO_NOTHING_ON_CLOSE set, the dialog stays
     * open until the listener calls hide().
     */
    protected void onWindowClosing()
    {
        cancel();
    }

    /**
     * Requires show() to have stored a listener; the dialog stays visible until the listener calls
     * hide().
     */
    protected void confirm()
    {
        listener.onConfirm(this);
    }

    protected void cancel()
    {
        listener.onCancel(this);
    }

    private void initialize()
    {
        // Order matters: configureDialog installs the content pane that setupShortcuts, reached
        // from bindListeners, casts to JComponent, and the components it uses already exist from
        // the constructor.
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void configureDialog()
    {
        dialog.setContentPane(createContentPanel());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPanel()
    {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The three panels go into a BorderLayout using constraint strings held in texts.
        contentPanel.add(createHeaderPanel(), texts[10]);
        contentPanel.add(createCredentialsPanel(), texts[9]);
        contentPanel.add(createButtonPanel(), texts[11]);
        return contentPanel;
    }

    private JPanel createHeaderPanel()
    {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(descriptionLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createCredentialsPanel()
    {
        // MigLayout takes layout, column and row constraints in that order; both fields share the
        // component constraint texts[1].
        JPanel credentialsPanel = new JPanel(new MigLayout(texts[2], texts[4], texts[3]));
        credentialsPanel.add(usernameLabel);
        credentialsPanel.add(usernameField, texts[1]);
        credentialsPanel.add(passwordLabel);
        credentialsPanel.add(passwordField, texts[1]);
        credentialsPanel.setBorder(UITools.createDataBorder());
        return credentialsPanel;
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new MigLayout(texts[2], texts[5], ""));
        buttonPanel.add(okButton, texts[6]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void bindListeners()
    {
        dialog.addWindowListener(new WindowCloseListener(this));
        okButton.addActionListener(new ConfirmListener(this));
        cancelButton.addActionListener(new CancelListener(this));
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        setupShortcuts();
    }

    private void setupShortcuts()
    {
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, texts[8], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, texts[7], cancelButton.getAction());
    }

    private void applyTexts()
    {
        // Every title, label and mnemonic is looked up in resources by a key from texts; the
        // buttons are then given the same width.
        dialog.setTitle(resources.getString(texts[15]));
        descriptionLabel.setText(resources.getString(texts[14]));
        usernameLabel.setText(resources.getString(texts[19]));
        passwordLabel.setText(resources.getString(texts[16]));
        okButton.setText(resources.getString(texts[13]));
        okButton.setMnemonic(resources.getChar(texts[18]));
        cancelButton.setText(resources.getString(texts[12]));
        cancelButton.setMnemonic(resources.getChar(texts[17]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Reads the static texts table; static initialisation and field initialisers both finish
     * before the constructor body, so applyTexts can use it.
     */
    private final Resources resources = new Resources(texts[0]);
    private static final Dimension DIALOG_SIZE = new Dimension(400, 250);
    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JButton okButton;
    private final JButton cancelButton;
    private ResourceCredentialsListener listener;

    /**
     * Applies an extra XOR to the single char of a one-character input; longer inputs pass
     * through, and the returned array is a fresh copy.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x66;
        return ac;
    }

    private static String decrypt(char ac[])
    {
        int k = ac.length;
        for(int i = 0; k > i; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 102 : 90 : 122 : 61 : 26;

        return (new String(ac)).intern();
    }

    /**
     * Twenty strings, indexes 0 to 19, each read by position in this class as a layout constraint,
     * binding name or resource key, so reordering entries changes the dialog.
     */
    private static final String texts[] = {
        decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), 
        decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))
    };

}
