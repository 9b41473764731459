/*
 * Modal Swing dialog that asks for a group name and leaves every OK or cancel decision to a
 * GroupCreatorCallback. The constructor creates the widgets, then lays out header, name and button
 * panels, sets the localized texts and binds clipboard support and the Enter and Escape key
 * strokes. show stores the callback and blocks while the modal dialog is visible. The OK button,
 * the cancel button and the window close button reach the callback through confirm or cancel. The
 * callback reads the name, the group list and the accepted flag through the view methods, and then
 * either shows an error or calls close, which hides and disposes the dialog and drops the
 * callback.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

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

import net.miginfocom.swing.MigLayout;

public class AccountNameDialog implements AccountNameView {

    /**
     * Fixed window size, assigned in the static block below: 480 wide and 200 high.
     */
    private static final Dimension dialogSize;
    private final Resources resources;

    private final JLabel promptLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JDialog dialog;

    /**
     * Set by show and cleared by close, so confirm and cancel work only between those two calls.
     */
    private GroupCreatorCallback controller;
    /**
     * Written only through setAccepted by the callback; this class never sets it itself.
     */
    private boolean accepted;

    /**
     * Held only so the callback can check a new name against the existing groups.
     */
    private Group[] groups;

    /**
     * The widgets are created before initialize runs, because initialize adds them to panels and
     * sets their texts.
     */
    public AccountNameDialog(Component parentDialog) {
        int flag = GroupCreator.flag;
        resources = new Resources(strings[8]);
        promptLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField(20);
        okButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog(parentDialog);
        initialize();
        if (flag != 0) {
            AbstractEvent.toggle = !AbstractEvent.toggle;
        }
    }

    /**
     * The callback must be stored before setVisible, because on a modal dialog that call blocks
     * until close hides it, and button events arrive during that time.
     */
    public void show(GroupCreatorCallback controller) {
        Assert.notNull(controller);
        this.controller = controller;
        dialog.setVisible(true);
    }

    /**
     * Dispose frees the native window. Clearing the controller means any later confirm or cancel
     * would have no callback.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
        controller = null;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    /**
     * The dialog stays open after the error, and focus returns to the field so the user can
     * retype.
     */
    public void showBlankNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[12]), resources.getString(strings[11]));
        nameField.requestFocus();
    }

    public void showDuplicateNameError(String name) {
        MessageDialog.showError(dialog, resources.getString(strings[13]), resources.getString(strings[14], name));
        nameField.requestFocus();
    }

    /**
     * The content pane must exist before setupStrokes, reached through bindClipboard, registers
     * key strokes on it, so configureDialog runs first.
     */
    private void initialize() {
        configureDialog();
        applyLabels();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
        setupStrokes();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window close button then does nothing by itself. WindowCloseListener sends it to
        // cancel, and the callback decides whether to close.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this));
        dialog.setModal(true);
        // The size is set before centering, so the location is computed from the final size.
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    final void onWindowClosing() {
        cancel();
    }

    private JComponent buildContentPane() {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(buildHeaderPanel(), strings[1]);
        mainPanel.add(buildNamePanel(), strings[0]);
        mainPanel.add(buildButtonPanel(), strings[2]);
        return mainPanel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(promptLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildNamePanel() {
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[5], strings[7]));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Listeners are attached each time this runs. configureDialog calls it once, so each button
     * gets one listener.
     */
    private JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[6], strings[9], ""));

        okButton.addActionListener(new OkListener(this));
        buttonPanel.add(okButton, strings[10]);

        cancelButton.addActionListener(new CancelListener(this));
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    final void confirm() {
        controller.execute(this);
    }

    final void cancel() {
        controller.cancel(this);
    }

    private void setupStrokes() {
        // Enter and Escape are bound on the content pane, so they act wherever focus is inside the
        // dialog.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[3], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[4], cancelButton.getAction());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[16]));
        promptLabel.setText(resources.getString(strings[17]));

        nameLabel.setText(resources.getString(strings[21]));
        okButton.setText(resources.getString(strings[19]));
        okButton.setMnemonic(resources.getChar(strings[18]));

        cancelButton.setText(resources.getString(strings[20]));
        cancelButton.setMnemonic(resources.getChar(strings[15]));

        // Runs after both texts are set, so the matched width fits the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }



    /**
     * Built once during class initialization. It is declared before the static block, so it runs
     * first in textual order.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    static {
        dialogSize = new Dimension(480, 200);
    }

    /**
     * XORs the single character of a one-character string with 0x1A. Longer or empty strings come
     * back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x1A;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5; for example, index 7 gives
     * 7 % 5 = 2, so that character is XORed with '['. The result is interned, so equal results
     * share one instance.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= ((i % 5) == 0 ? '#' :
                    (i % 5) == 1 ? 0x18 :
                    (i % 5) == 2 ? '[' :
                    (i % 5) == 3 ? ' ' : 0x1A);
        }
        return new String(cs).intern();
    }
}
