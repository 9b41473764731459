/*
 * Shows a modal list of variable names and reports the user's choice through a
 * VariableSelectionListener. The constructor builds everything once: the single-selection list,
 * the header prompt, the OK, Add and Cancel buttons, the listeners, the Enter and Escape bindings
 * and the texts. A caller fills the list with setVariables and calls show, which stores the
 * listener and opens the dialog. OK leads through confirmSelection to onSelect, the Add button and
 * a double click in handleMouseClick lead through addSelected to onAdd, and Cancel and onClose
 * lead through cancel to onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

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

public class VariableSelectionDialog {

    /**
     * 300 by 300 pixels, applied in initialize before the dialog is centered.
     */
    private static final Dimension dialogSize = new Dimension(300, 300);

    /**
     * Bundle for the dialog's own texts; the static table it indexes is filled when the class
     * loads, before this initializer runs.
     */
    private final Resources resources = new Resources(encodedStrings[12]);

    private final JDialog dialog;
    private final JLabel promptLabel = new JLabel();
    private final JList variableList = new JList();

    private final JButton okButton;
    private final JButton addButton;
    private final JButton cancelButton;

    /**
     * Stored by show; confirmSelection, addSelected and cancel call it, so they need show to have
     * run first.
     */
    private VariableSelectionListener listener;

    public VariableSelectionDialog(Component owner) {
        dialog = UITools.createDialog(owner);

        okButton = new JButton();
        addButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    public void show(VariableSelectionListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // The listener is stored before setVisible(true), which for a modal dialog returns only
        // after the dialog is hidden, while events arriving in between already use it.
        dialog.setVisible(true);
    }

    public void dispose() {
        // Window.dispose also hides the window if it is still visible.
        dialog.dispose();
    }

    /**
     * Precondition: variableNames is non-null, since isEmpty is called on it. Selecting index 0
     * lets OK and Add work without a click. For an empty list nothing is selected, so addSelected
     * does nothing.
     */
    public void setVariables(List<String> variableNames) {
        variableList.setModel(new VariableListModel(this, variableNames));

        if (!variableNames.isEmpty()) {
            variableList.setSelectedIndex(0);
        }
    }

    public String getSelectedVariable() {
        Object value = variableList.getSelectedValue();
        // With no selection the result is an empty string, not null; this happens, for example,
        // after setVariables with an empty list.
        return value != null ? value.toString() : "";
    }

    public void confirmSelection() {
        String selectedVariable = getSelectedVariable();

        // onSelect is reached only when the name passes StringTools.isValidString; otherwise the
        // click has no effect and the dialog stays open.
        if (StringTools.isValidString(selectedVariable)) {
            listener.onSelect(this, selectedVariable);
        }
    }

    public void addSelected() {
        // Without a selection the listener is not told. onAdd carries only the dialog, and the
        // chosen name can be read through getSelectedVariable.
        if (variableList.getSelectedValue() == null) {
            return;
        }

        listener.onAdd(this);
    }

    public void cancel() {
        listener.onCancel(this);
    }

    public void onClose() {
        // Takes the same path as the Cancel button and reports one onCancel.
        cancel();
    }

    public void handleMouseClick(MouseEvent evt) {
        // A click count of 2 or more runs addSelected, and a double click gives 2. A single click,
        // with count 1, only lets JList change the selection.
        if (evt.getClickCount() >= 2) {
            addSelected();
        }
    }

    public Component getDialog() {
        return dialog;
    }

    private void initialize() {
        // At most one item can be selected, so getSelectedValue gives the single chosen name.
        variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Listeners attach to components that exist since construction, so they can come before
        // the content pane. setupKeyStrokes must come after it, since it casts the installed
        // content pane to JComponent.
        addListeners();

        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        // The size is set before setLocationRelativeTo because centering uses the current size.
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());

        setupKeyStrokes();
        applyTexts();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // Header, list and buttons go into three BorderLayout positions named by table entries 17,
        // 15 and 16.
        panel.add(createHeaderPanel(), encodedStrings[17]);
        panel.add(createListPanel(), encodedStrings[15]);
        panel.add(createButtonPanel(), encodedStrings[16]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // A left-aligned flow with 12-pixel horizontal and vertical gaps around the prompt.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(promptLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The scroll pane lets a long name list scroll inside the fixed 300 by 300 window.
        panel.add(new JScrollPane(variableList), encodedStrings[15]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints in that order, and the rows get none
        // here. OK and Add receive cell constraints, while Cancel takes the default.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[0], encodedStrings[2], ""));

        panel.add(okButton, encodedStrings[1]);
        panel.add(addButton, encodedStrings[3]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new TriggerWindowAdapter(this));
        variableList.addMouseListener(new TriggerTreeMouseAdapter(this));

        okButton.addActionListener(new ConfirmActionListener(this));
        addButton.addActionListener(new AddActionListener(this));
        cancelButton.addActionListener(new CancelActionListener2(this));
    }

    private void setupKeyStrokes() {
        // Enter triggers the Add button's Action and Escape the Cancel button's, bound on the
        // content pane installed earlier in initialize.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[13], addButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[14], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[10]));

        promptLabel.setText(resources.getString(encodedStrings[11]));

        okButton.setText(resources.getString(encodedStrings[8]));
        okButton.setMnemonic(resources.getChar(encodedStrings[6]));

        addButton.setText(resources.getString(encodedStrings[4]));
        addButton.setMnemonic(resources.getChar(encodedStrings[7]));

        cancelButton.setText(resources.getString(encodedStrings[5]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[9]));

        // Runs after the labels are set, since a button's width depends on its text; the OK button
        // is left out.
        UITools.makeSameWidth(addButton, cancelButton);
    }

    /**
     * Built once when the class loads, before any instance exists, with 18 entries indexed 0 to
     * 17.
     */
    private static final String[] encodedStrings = new String[]{
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
    };

    // Converts an encoded constant to chars, masking a single-char value with its own key
    private static char[] prepareKey(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char value is XORed here and then again by decode's key for position 0.
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // Decodes an encoded constant with a repeating five-char XOR key
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key depends only on i % 5; for example, positions 2 and 7 share one key.
            char keyByte = i % 5 == 0 ? (char) 12 : i % 5 == 1 ? (char) 55 : i % 5 == 2 ? (char) 82 : i % 5 == 3 ? (char) 115 : (char) 90;
            chars[i] ^= keyByte;
        }
        // intern returns the pooled instance, so equal decoded values share one String object.
        return new String(chars).intern();
    }
}
