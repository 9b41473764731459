/*
 * Builds a modal Swing dialog where the user picks an alias, a DataLossPrevention.Access value and
 * an enabled flag, and reports the outcome to an AccessFormListener. The constructor creates every
 * component and then runs initialize, which installs the access renderer, lays out the header, key
 * and button panels, sets localized texts and attaches listeners. Callers fill the combos with
 * setAliases and setAccesses, preselect values, and then call show. show stores the listener and
 * blocks until the dialog is hidden. OK and Cancel pass the form itself to the listener, which can
 * then read the selections through the getters.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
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
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AccessForm {

    /**
     * One fixed size of 350 by 280, set in the static block and shared by every instance;
     * configureDialog applies it.
     */
    private static final Dimension dialogSize;

    /**
     * Package-private rather than private, so other classes in this package can reach the form's
     * resource bundle.
     */
    final Resources resources;
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel aliasLabel;
    private final JComboBox aliasCombo;
    private final JLabel accessLabel;
    private final JComboBox accessCombo;
    private final JCheckBox enabledCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Null until show runs; onOk and onCancel dereference it, so neither may fire before show has
     * been called.
     */
    private AccessFormListener listener;

    /**
     * The peer is only handed to UITools.createDialog; configureDialog later centres the dialog on
     * whatever parent that call gave it.
     */
    public AccessForm(final Component peer) {
        resources = new Resources(labels[2]);
        dialog = UITools.createDialog(peer);
        messageLabel = new JLabel();
        aliasLabel = new JLabel();
        aliasCombo = new JComboBox();
        accessLabel = new JLabel();
        accessCombo = new JComboBox();
        enabledCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true) does
     * not return until the dialog is hidden, and button events during that time read this field. A
     * later call replaces the earlier listener.
     */
    public void show(final AccessFormListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    /**
     * Existing items are removed first, so repeated calls replace the list rather than append to
     * it. Duplicates stay as separate entries, and an empty collection leaves the combo empty, in
     * which case getSelectedAlias returns null.
     */
    public void setAliases(final Collection<String> aliases) {
        aliasCombo.removeAllItems();
        for (final String alias : aliases) {
            aliasCombo.addItem(alias);
        }
    }

    /**
     * The cast holds because setAliases only ever adds strings.
     */
    public String getSelectedAlias() {
        return (String) aliasCombo.getSelectedItem();
    }

    public void setSelectedAlias(final String alias) {
        aliasCombo.setSelectedItem(alias);
    }

    /**
     * Items keep the array's order; a null array throws NullPointerException in the for-each loop.
     */
    public void setAccesses(final DataLossPrevention.Access[] accesses) {
        accessCombo.removeAllItems();
        for (final DataLossPrevention.Access access : accesses) {
            accessCombo.addItem(access);
        }
    }

    /**
     * The cast holds because setAccesses only adds Access values.
     */
    public DataLossPrevention.Access getSelectedAccess() {
        return (DataLossPrevention.Access) accessCombo.getSelectedItem();
    }

    public void setSelectedAccess(final DataLossPrevention.Access access) {
        accessCombo.setSelectedItem(access);
    }

    public boolean isChecked() {
        return enabledCheckBox.isSelected();
    }

    public void setChecked(final boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    /**
     * Same effect as setChecked(true).
     */
    public void check() {
        enabledCheckBox.setSelected(true);
    }

    /**
     * The form passes itself, so the listener reads the chosen alias, access and flag through the
     * getters.
     */
    protected void onOk() {
        listener.onFormApplied(this);
    }

    protected void onCancel() {
        listener.onFormCancelled(this);
    }

    /**
     * Layout comes before setTexts, and setTexts before makeSameWidth, so button widths are
     * matched on the final localized labels; listeners are attached last.
     */
    private void initialize() {
        initRenderer();
        configureDialog();
        setTexts();
        addListeners();
    }

    private void initRenderer() {
        accessCombo.setRenderer(new AccessListCellRenderer(this));
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The close box neither hides nor disposes the dialog on its own; the window listener
        // added in addListeners decides what closing does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // The parent is the window that createDialog derived from the constructor's peer.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setTexts() {
        dialog.setTitle(resources.getString(labels[12]));
        messageLabel.setText(resources.getString(labels[17]));
        aliasLabel.setText(resources.getString(labels[16]));
        accessLabel.setText(resources.getString(labels[11]));
        enabledCheckBox.setText(resources.getString(labels[15]));
        okButton.setText(resources.getString(labels[13]));
        okButton.setMnemonic(resources.getChar(labels[10]));
        cancelButton.setText(resources.getString(labels[9]));
        cancelButton.setMnemonic(resources.getChar(labels[14]));
        // Runs after both button texts are set, so the shared width fits the longer localized
        // label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseAdapter(this));
        okButton.addActionListener(new ThirdActionListener(this));
        cancelButton.addActionListener(new FourthActionListener(this));
        setupKeyStrokes();
    }

    /**
     * The three panels go into one BorderLayout; the strings from labels serve as their region
     * constraints.
     */
    private JComponent createContentPane() {
        final JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createHeaderPanel(), labels[19]);
        contentPanel.add(createKeyPanel(), labels[18]);
        contentPanel.add(createButtonPanel(), labels[20]);
        return contentPanel;
    }

    /**
     * A white strip holding the message, with 12-pixel gaps and a bottom etched border that
     * separates it from the fields.
     */
    private JPanel createHeaderPanel() {
        final JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    /**
     * The layout, column and row constraints, and each cell constraint, come from entries of
     * labels.
     */
    private JPanel createKeyPanel() {
        final JPanel keyPanel = new JPanel(new MigLayout(labels[3], labels[4], labels[5]));
        keyPanel.add(aliasLabel);
        keyPanel.add(aliasCombo, labels[7]);
        keyPanel.add(accessLabel);
        keyPanel.add(accessCombo, labels[6]);
        keyPanel.add(enabledCheckBox, labels[8]);
        keyPanel.setBorder(UITools.createDataBorder());
        return keyPanel;
    }

    private JPanel createButtonPanel() {
        final JPanel buttonPanel = new JPanel(new MigLayout(labels[3], labels[21], ""));
        buttonPanel.add(okButton, labels[22]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Enter and Escape are registered on the content pane under the names from labels, mapped to
     * the actions of the OK and Cancel buttons.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, labels[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, labels[0], cancelButton.getAction());
    }

    static {
        dialogSize = new Dimension(350, 280);
    }

    /**
     * Returns the input as a char array. A single-character input is XORed with a constant, and
     * any other length is returned unchanged.
     */
    private static char[] encodeChars(String chars) {
        int length;
        char[] schars = chars.toCharArray();
        if ((length = schars.length) == 1) {
            schars[0] ^= 123;
        }
        return schars;
    }

    /**
     * XORs each character in place with one of five key characters, chosen by index modulo 5, so
     * the passed array itself is altered. The result is returned as an interned String.
     */
    private static String decodeChars(char[] chars) {
        int length;
        char[] dchars = chars;
        for (int i = 0; (length = dchars.length) > i; ++i) {
            char c = dchars[i];
            char c2;
            switch (i % 5) {
                case 0: {
                    c2 = 'E';
                    break;
                }
                case 1: {
                    c2 = '\u0016';
                    break;
                }
                case 2: {
                    c2 = '6';
                    break;
                }
                case 3: {
                    c2 = 'S';
                    break;
                }
                default: {
                    c2 = '{';
                }
            }
            dchars[i] = (char)(c ^ c2);
        }
        return new String(dchars).intern();
    }

    /**
     * Built once at class initialization by running every entry through encodeChars and then
     * decodeChars. The entries are used by index as the resource bundle name, resource keys,
     * layout constraints and key-binding names.
     */
    private static final String[] labels = {decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars(""))};
}
