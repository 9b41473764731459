/*
 * Builds and drives a modal single-selection list dialog: setVariables fills the list, show stores
 * a VariableSelectionListener and opens the dialog, and that listener then hears of a choice or a
 * cancellation. A double-click, the select button and Enter lead to select, while the cancel
 * button, Escape and the window's close box lead to cancel. The small listener classes in this
 * package only forward their events back here. The listener gets this owner, reads the choice
 * through getSelectedVariable and closes the dialog itself through dispose.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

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
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ChooserOwner {

    /**
     * Initial dialog size in pixels, 300 by 300, applied in configureDialog before the dialog is
     * centred.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(300, 300);

    private final Resources resources;

    private final JLabel messageLabel;
    private final JList variableList;
    private final JDialog dialog;
    private final JButton selectButton;
    private final JButton cancelButton;

    /**
     * Set by show and read by select and cancel; it is null until show runs, so those methods need
     * show to have been called first.
     */
    private VariableSelectionListener listener;

    /**
     * The components are created before initComponents because it lays them out and wires them;
     * the static strings table is set up at class load, so it is ready here although it is
     * declared further down.
     */
    public ChooserOwner(Component parent) {
        resources = new Resources(strings[2]);
        messageLabel = new JLabel();
        variableList = new JList();
        dialog = UITools.createDialog(parent);
        selectButton = new JButton();
        cancelButton = new JButton();

        initComponents();
    }

    /**
     * The dialog is modal, so setVisible(true) blocks until the dialog is disposed; the listener
     * must be stored before that, because its callbacks arrive while show is still running.
     */
    public void show(VariableSelectionListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    /**
     * Replaces the whole model rather than editing it. A non-empty array gets its first entry
     * preselected, so Enter picks it at once; an empty array leaves no selection, so select does
     * nothing and getSelectedVariable returns an empty string.
     */
    public void setVariables(String... variables) {
        variableList.setModel(new VariableListModel(this, variables));
        if (variables.length > 0) {
            variableList.setSelectedIndex(0);
        }
    }

    /**
     * Returns the selection's text, or an empty string when nothing is selected; the list keeps
     * its selection after dispose, which lets VariableChooser read it after closing.
     */
    public String getSelectedVariable() {
        Object selection = variableList.getSelectedValue();
        return selection != null ? selection.toString() : "";
    }

    /**
     * With no selection the listener is not called and the dialog stays open.
     */
    public void select() {
        Object selection = variableList.getSelectedValue();
        if (selection == null) {
            return;
        }

        listener.onSelected(this);
    }

    public void cancel() {
        listener.onCancelled(this);
    }

    public void onWindowClosing() {
        cancel();
    }

    /**
     * A single click only moves the JList selection; a click count of two or more also confirms
     * it.
     */
    public void handleMouseClick(MouseEvent e) {
        if (e.getClickCount() >= 2) {
            select();
        }
    }

    /**
     * The content pane must exist before setupKeyStrokes binds keys on it, so configureDialog runs
     * before addListeners.
     */
    private void initComponents() {
        configureList();
        configureDialog();
        addListeners();
        applyTexts();
    }

    private void configureList() {
        variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself; DialogWindowAdapter turns the close into
        // cancel, so the listener hears of it and decides when to dispose.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Centres the dialog on the owner passed to UITools.createDialog; this comes after setSize
        // so the final size is used for centring.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // Header, list and buttons take BorderLayout positions given by constraints from the
        // strings table.
        contentPane.add(createHeaderPanel(), strings[10]);
        contentPane.add(createListPanel(), strings[9]);
        contentPane.add(createButtonPanel(), strings[11]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    private JPanel createListPanel() {
        JPanel listPanel = new JPanel(new BorderLayout(0, 0));
        listPanel.add(new JScrollPane(variableList), strings[9]);
        listPanel.setBorder(UITools.createDataBorder());

        return listPanel;
    }

    private JPanel createButtonPanel() {
        // The MigLayout constraints come from the strings table, and the select button gets its
        // own component constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[14], strings[12], ""));
        buttonPanel.add(selectButton, strings[13]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogWindowAdapter(this));

        variableList.addMouseListener(new ListMouseAdapter(this));

        selectButton.addActionListener(new SelectActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        setupKeyStrokes();
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane through UITools.setupStroke to the
        // buttons' actions, each under an action name from the strings table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], selectButton.getAction()); 
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], cancelButton.getAction()); 
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[7])); 
        messageLabel.setText(resources.getString(strings[6])); 
        selectButton.setText(resources.getString(strings[8])); 
        selectButton.setMnemonic(resources.getChar(strings[5])); 
        cancelButton.setText(resources.getString(strings[3])); 
        cancelButton.setMnemonic(resources.getChar(strings[4])); 
        // Called last, after both button labels are set.
        UITools.makeSameWidth(selectButton, cancelButton);
    }

    /**
     * String constants used as resource keys, layout constraints and keystroke action names; each
     * one is decoded once, at class initialization, by decrypt.
     */
    private static final String[] strings = {
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
            decrypt(toChars("")), 
    };

    /**
     * Prepares a literal for decrypt: toCharArray gives a fresh array, and a one-character input
     * is first XORed with 127.
     */
    private static char[] toChars(String o) {
        char[] chars = o.toCharArray();
        if (chars.length == 1) { chars[0] ^= 127; }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        // The key position is i % 5; for example, index 7 uses the third value, 66.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0 ? 91 : (i % 5 == 1 ? 127 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 115 : 127))));
        }
        // Interning returns the pooled instance, so equal constants share one String object.
        return new String(chars).intern();
    }
}
