/*
 * Wraps a modal JDialog that shows an AccountSelectionPanel for moving accounts into and out of a
 * group, with a white title strip above and two buttons below. The constructor creates the parts
 * and initialize wires the listeners, content, size, key strokes and labels; open then stores the
 * callback and shows the dialog, which blocks the caller until it is disposed. The add button
 * leads to onAdd and the callback's onAddRequested, while the second button and closing the window
 * both lead through onRemove to onCancel. Account lists pass straight through to and from the
 * selection panel, which holds them.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class GroupMembersDialog {
    /**
     * Fixed 400 by 370 size applied in initialize.
     */
    private static final Dimension DIALOG_SIZE;

    /**
     * strings is static, so it is already filled when this instance field reads strings[8] as the
     * resource bundle name.
     */
    private final Resources resources = new Resources(strings[8]);

    private final JDialog dialog;
    private final JLabel titleLabel = new JLabel();
    private final AccountSelectionPanel membersPanel;
    private final JButton addButton;
    private final JButton removeButton;
    /**
     * Set only by open; onAdd and onRemove dereference it, so they need open to have run first.
     */
    private GroupMembersCallback listener;

    /**
     * Static flag shared by every dialog; GroupMembershipController reads it in its loops and
     * closing logic.
     */
    public static boolean verbose = false;

    /**
     * Uses: 0 and 1 name the Enter and Escape strokes, 2, 6 and 7 are BorderLayout regions, 3 to 5
     * feed the MigLayout panel, 8 is the bundle, and 9 to 14 are resource keys.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    static {
        DIALOG_SIZE = new Dimension(400,370);
    }


    public GroupMembersDialog(Component peer, EventContext context) {
        this.membersPanel = new AccountSelectionPanel(context);
        this.dialog = UITools.createDialog(peer);
        this.addButton = new JButton();
        this.removeButton = new JButton();
        initialize();
    }

    public void open(GroupMembersCallback listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // Modal, so setVisible(true) does not return until closeDialog disposes the dialog.
        dialog.setVisible(true);
    }

    public void closeDialog() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setTitle(String groupName) {
        // Formats the title resource with the group name as its argument.
        dialog.setTitle(resources.getString(strings[14],groupName));
    }

    public Collection<Account> getAvailableAccounts() {
        return membersPanel.getAvailableAccounts();

    }

    public void setAvailableAccounts(List<Account> accounts) {
        membersPanel.setAvailableAccounts(accounts);
    }

    public Collection<Account> getMemberAccounts() {
        return membersPanel.getSelectedAccounts();
    }

    public void setMemberAccounts(List<Account> accounts) {
        membersPanel.setSelectedAccounts(accounts);
    }


    public void onAdd() {
        listener.onAddRequested(this);
    }

    public void onRemove() {
        listener.onCancel(this);
    }

    /**
     * Closing the window is handled the same way as the remove button.
     */
    public void onClose() {
        onRemove();
    }

    private void initialize() {
        bindListeners();
        dialog.setContentPane(createContentPane());
        // Closing is left to CloseWindowAdapter, so the callback decides whether the dialog goes
        // away.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centers the dialog on its owner.
        dialog.setLocationRelativeTo(dialog.getParent());
        // Runs after setContentPane because the strokes are registered on the content pane.
        setupKeyStrokes();
        applyLabels();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0,0));
        contentPane.add(createTopPanel(),strings[6]);
        contentPane.add(createCenterPanel(), strings[2]);
        contentPane.add(createBottomPanel(), strings[7]);
        return contentPane;
    }

    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT,12,12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(0,0));
        panel.add(membersPanel, strings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createBottomPanel() {
        // MigLayout takes layout constraints from strings[5], column constraints from strings[3]
        // and empty row constraints.
        JPanel panel = new JPanel(new MigLayout(strings[5],strings[3],""));
        panel.add(addButton, strings[4]);
        panel.add(removeButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        dialog.addWindowListener(new CloseWindowAdapter(this));
        addButton.addActionListener(new AddActionListener(this));
        removeButton.addActionListener(new RemoveActionListener(this));
    }

    private void setupKeyStrokes() {
        // Binds Enter and Escape on the content pane to the buttons' actions, with strings[0] and
        // strings[1] as the stroke names.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], addButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], removeButton.getAction());
    }

    private void applyLabels() {
        titleLabel.setText(resources.getString(strings[13]));
        addButton.setText(resources.getString(strings[12]));
        addButton.setMnemonic(resources.getChar(strings[10]));
        removeButton.setText(resources.getString(strings[9]));
        removeButton.setMnemonic(resources.getChar(strings[11]));
        // Runs after the texts are set, since button width depends on the text.
        UITools.makeSameWidth(addButton,removeButton);
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String str) {
        // A new array, so the literal stays as it is.
        char[] chars = str.toCharArray();

        // Only a one-character input gets this XOR, by the same value as the default key in
        // decodeString.
        if(chars.length == 1) {
            chars[0] ^= 0x45;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key depends on position modulo 5: index 8 gives 8 % 5 = 3 and uses the case-3 key,
        // and index 4 uses the default.
        for(int i = 0,n = chars.length; n > i; ++i) {
            char key = 0;

            switch(i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] ^= key;
        }

        // The interned result is the shared pooled instance.
        return new String(chars).intern();
    }
}
