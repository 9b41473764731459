/*
 * Builds form layouts row by row on a GridBagLayout. Each add method places its components at
 * successive columns of the current row, using constraints built from rowIndex. It then advances
 * rowIndex and returns the panel, so calls can be chained. Shared inset helpers give the first row
 * no top gap and later rows a 12-pixel gap. Empty JLabel fillers with horizontal weight take up
 * extra width, so the real cells keep their preferred size on the left. Calling finish after the
 * last row adds a weighted filler far below that pushes all rows to the top.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class StandardPanel extends JPanel {

    public StandardPanel() {
        setLayout(new GridBagLayout());
    }

    /**
     * The row the next add call will fill, useful to callers building their own constraints for
     * addComponent.
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Sets only the recommended border and returns this for chaining, like the add methods.
     */
    public StandardPanel useEmptyBorder() {
        setBorder(UITools.createRecommendedBorder());
        return this;
    }

    public StandardPanel useEtchedBorder() {
        // Puts the etched line outside and the recommended border inside, so the padding sits
        // within the line.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
        return this;
    }

    public StandardPanel addLabel(JLabel label) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // filler cell
        add(new JLabel(), getLabelConstraints(1, true));
        // The increment must come after both adds, because the constraint helpers read rowIndex;
        // that keeps both cells on the same row.
        rowIndex++;
        return this;
    }

    /**
     * The label and button share the row, and the weighted filler in column 2 keeps the button
     * next to the label instead of stretched.
     */
    public StandardPanel addLabel(JLabel label, JButton button) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // button cell
        add(button, getButtonConstraints(1, getFieldInsets()));
        // filler cell
        add(new JLabel(), getLabelConstraints(2, true));
        rowIndex++;
        return this;
    }

    /**
     * The image panel sits in a label-style cell with no fill, so it keeps its preferred size; the
     * filler in column 3 takes any extra width.
     */
    public StandardPanel addImagePanel(JLabel label, JPanel imagePanel, JButton button) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // imagePanel cell
        add(imagePanel, getLabelConstraints(1, false));
        // button cell
        add(button, getButtonConstraints(2, getFieldInsets()));
        // filler cell
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addTextField(JLabel label, JTextField textField) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, true));
        // The field fills horizontally with weight 1, so it takes the remaining width without a
        // filler.
        rowIndex++;
        return this;
    }

    /**
     * The field spans columnSpan columns from column 1 and always gets weight 1, so it can line up
     * under wider rows above or below.
     */
    public StandardPanel addTextField(JLabel label, JTextField textField, int columnSpan) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, columnSpan));
        rowIndex++;
        return this;
    }

    /**
     * The field stretches with weight 1 and the button stays at its preferred size right after it.
     */
    public StandardPanel addTextField(JLabel label, JTextField textField, JButton button) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, true));
        // button cell
        add(button, getButtonConstraints(2, getFieldInsets()));
        rowIndex++;
        return this;
    }

    /**
     * Treats any component like a text field: horizontal fill with weight 1.
     */
    public StandardPanel addComponent(JLabel label, JComponent component) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // component cell
        add(component, getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Uses label constraints with fill on, so the radio button gets weight 1 and stretches across
     * column 0.
     */
    public StandardPanel addRadioButton(JRadioButton radioButton) {
        // radio button
        add(radioButton, getLabelConstraints(0, true));
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addSpinner(JLabel label, JSpinner spinner) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // spinner cell
        add(spinner, getSpinnerConstraints(1, false));
        // The spinner keeps its preferred width, since its constraints use no fill and set no
        // weight.
        rowIndex++;
        return this;
    }

    /**
     * setGridWidth is applied to the helper's result, so only the span differs from the
     * single-cell version.
     */
    public StandardPanel addSpinner(JLabel label, JSpinner spinner, int columnSpan) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // spinner cell
        add(spinner, getSpinnerConstraints(1, false).setGridWidth(columnSpan));
        rowIndex++;
        return this;
    }

    /**
     * Five columns: label, spinner, second label, button, then a weighted filler in column 4 that
     * keeps the others packed to the left.
     */
    public StandardPanel addSpinner(JLabel label1, JSpinner spinner, JLabel label2, JButton button) {
        // label1 cell
        add(label1, getLabelConstraints(0, false));
        // spinner cell
        add(spinner, getSpinnerConstraints(1, false));
        // label2 cell
        add(label2, getLabelConstraints(2, false));
        // button cell
        add(button, getButtonConstraints(3, getFieldInsets()));
        // filler cell
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    /**
     * Uses the same five-column pattern as the spinner-and-button row, with a second spinner in
     * column 3.
     */
    public StandardPanel addSpinner(JLabel label1, JSpinner spinner1, JLabel label2, JSpinner spinner2) {
        // label1 cell
        add(label1, getLabelConstraints(0, false));
        // spinner1 cell
        add(spinner1, getSpinnerConstraints(1, false));
        // label2 cell
        add(label2, getLabelConstraints(2, false));
        // spinner2 cell
        add(spinner2, getSpinnerConstraints(3, false));
        // filler cell
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    // two horizontal cells
    public StandardPanel addTextArea(JLabel label, JTextArea textArea) {
        // label cell
        add(label,
            new GBC().
            setGridX(0).setGridY(rowIndex).
            setAnchor(GridBagConstraints.NORTHWEST).
            setInsets(getLabelInsets(0)).
            setFill(GridBagConstraints.NONE));
        // text area cell
        add(new JScrollPane(textArea,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                            getTextFieldConstraints(1, true));
        // The label is anchored NORTHWEST so it stays level with the top of the tall scroll pane.
        // The caller passes the bare text area, and both scroll bars are always shown.
        rowIndex++;
        return this;
    }

    /**
     * Same as the single-cell version, but the scroll pane spans columnSpan columns.
     */
    public StandardPanel addTextArea(JLabel label, JTextArea textArea, int columnSpan) {
        // label cell
        add(label,
            new GBC().
            setGridX(0).setGridY(rowIndex).
            setAnchor(GridBagConstraints.NORTHWEST).
            setInsets(getLabelInsets(0)).
            setFill(GridBagConstraints.NONE));
        // text area cell
        add(new JScrollPane(textArea,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                            getTextFieldConstraints(1, columnSpan));
        rowIndex++;
        return this;
    }

    /**
     * Same layout as addTextArea, with the list wrapped in a scroll pane.
     */
    public StandardPanel addList(JLabel label, JList list) {
        // label cell
        add(label,
            new GBC().
            setGridX(0).setGridY(rowIndex).
            setAnchor(GridBagConstraints.NORTHWEST).
            setInsets(getLabelInsets(0)).
            setFill(GridBagConstraints.NONE));
        // list cell
        add(new JScrollPane(list,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                            getTextFieldConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Spanning variant of addList; the weight stays 1, as in every gridWidth field cell.
     */
    public StandardPanel addList(JLabel label, JList list, int columnSpan) {
        // label cell
        add(label,
            new GBC().
            setGridX(0).setGridY(rowIndex).
            setAnchor(GridBagConstraints.NORTHWEST).
            setInsets(getLabelInsets(0)).
            setFill(GridBagConstraints.NONE));
        // list cell
        add(new JScrollPane(list,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),
                            getTextFieldConstraints(1, columnSpan));
        rowIndex++;
        return this;
    }

    /**
     * The combo box keeps its preferred width because combo constraints never fill; its weight of
     * 1 makes its cell take the extra width instead.
     */
    public StandardPanel addComboBox(JLabel label, JComboBox comboBox) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // combo box cell
        add(comboBox, getComboBoxConstraints(1, true));
        rowIndex++;
        return this;
    }

    /**
     * Here the combo cell gets no weight and the filler in column 3 takes the extra width, keeping
     * the button beside the combo box.
     */
    public StandardPanel addComboBox(JLabel label, JComboBox comboBox, JButton button) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // combo box cell
        add(comboBox, getComboBoxConstraints(1, false));
        // button cell
        add(button, getButtonConstraints(2, getFieldInsets()));
        // filler cell
        add(new JLabel(), getLabelConstraints(3, true));
        rowIndex++;
        return this;
    }

    /**
     * Two buttons in columns 2 and 3, then the filler in column 4.
     */
    public StandardPanel addComboBox(JLabel label, JComboBox comboBox, JButton button1, JButton button2) {
        // label cell
        add(label, getLabelConstraints(0, false));
        // combo box cell
        add(comboBox, getComboBoxConstraints(1, false));
        // button1 cell
        add(button1, getButtonConstraints(2, getFieldInsets()));
        // button2 cell
        add(button2, getButtonConstraints(3, getFieldInsets()));
        // filler cell
        add(new JLabel(), getLabelConstraints(4, true));
        rowIndex++;
        return this;
    }

    public StandardPanel addCheckBox(JCheckBox checkBox) {
        // Defaults to expanding, so the check box spans two columns.
        return addCheckBox(checkBox, true);
    }

    /**
     * Two check boxes side by side, each one column wide; the second gets a 5-pixel left inset
     * from getCheckBoxInsets.
     */
    public StandardPanel addCheckBox(JCheckBox checkBox1, JCheckBox checkBox2) {
        // checkBox1 cell
        add(checkBox1, getCheckBoxConstraints(0, false));
        // checkBox2 cell
        add(checkBox2, getCheckBoxConstraints(1, false));
        rowIndex++;
        return this;
    }

    // single cell with (fill = horizontal)
    public StandardPanel addCheckBox(JCheckBox checkBox, boolean expand) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, expand));
        // With expand true the check box spans columns 0 and 1; either way it fills horizontally
        // with weight 1.
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, true));
        // The check box has weight 1, as every check box cell does, and the field also has weight
        // 1, so the two share the extra width.
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner, boolean expand) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // spinner cell
        add(spinner, getSpinnerConstraints(1, expand));
        // expand only decides whether the spinner fills its cell; no weight is set on it.
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner) {
        // Defaults to a spinner at its preferred width.
        return addCheckBox(checkBox, spinner, false);
    }

    // single cells
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField, JLabel label, JSpinner spinner) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, false));
        // label cell
        add(label, getLabelConstraints(2, false));
        // spinner cell
        add(spinner, getSpinnerConstraints(3, false));
        // The field, label and spinner have zero or no weight, so the check box cell, with weight
        // 1, takes the extra width.
        rowIndex++;
        return this;
    }

    // single cells
    public StandardPanel addCheckBox(JCheckBox checkBox, JSpinner spinner1,
                                     JLabel label, JSpinner spinner2, JLabel label2) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // spinner1 cell
        add(spinner1, getSpinnerConstraints(1, true));
        // label cell
        add(label, getLabelConstraints(2, false));
        // spinner2 cell
        add(spinner2, getSpinnerConstraints(3, true));
        // label2 cell
        add(label2, getLabelConstraints(4, true));
        // Both spinners fill, and the trailing label2 fills with weight 1, so it takes the extra
        // width at the end of the row.
        rowIndex++;
        return this;
    }

    // single cells
    public StandardPanel addCheckBox(JCheckBox checkBox, JTextField textField, JButton button) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // text field cell
        add(textField, getTextFieldConstraints(1, false));
        // button cell
        add(button, getButtonConstraints(2, getFieldInsets()));
        // The field has no weight, so the check box cell takes the extra width, and the button
        // follows the field.
        rowIndex++;
        return this;
    }

    // single cell
    public StandardPanel addComboBox(JCheckBox checkBox, JComboBox comboBox) {
        // check box cell
        add(checkBox, getCheckBoxConstraints(0, false));
        // combo box cell
        add(comboBox, getComboBoxConstraints(1, true));
        // Like addComboBox with a label, but a check box heads the row.
        rowIndex++;
        return this;
    }

    public StandardPanel addButtons(JButton[] buttons) {
        // Button rows use their own insets: top 0 on the first row and 5 otherwise, with 5 on the
        // left of every button. These are tighter than the 12 and 10 pixel gaps of other rows.
        Insets insets = new Insets(rowIndex == 0 ? 0 : 5, 5, 0, 0);
        // Button i goes in column i; an empty array adds nothing but still advances rowIndex.
        for (int i = 0; i < buttons.length; i++) {
            // button cell
            add(buttons[i], getButtonConstraints(i, insets));
        }
        rowIndex++;
        return this;
    }

    /**
     * The caller's constraints are used as given, so their gridy decides the row. rowIndex still
     * advances by one, and callers can match it by reading getRowIndex first.
     */
    public StandardPanel addComponent(JComponent component, GridBagConstraints constraints) {
        add(component, constraints);
        rowIndex++;
        return this;
    }

    public StandardPanel finish() {
        // Row 99 sits below every row the add methods use while rowIndex stays under 99. Its
        // weightY of 1 takes all spare height, so the rows above stay at the top. finish leaves
        // rowIndex unchanged.
        add(new JLabel(), new GBC().
                          setGridX(0).setGridY(99).
                          setInsets(12, 0, 0, 0).
                          setWeightY(1.0).
                          setFill(GridBagConstraints.VERTICAL));
        return this;
    }

    /**
     * index is both the grid column and the inset choice: column 0 gets no left inset, the others
     * get 10. fill turns on horizontal fill and weight 1 together, which is how filler cells are
     * made. For example, row 0, column 1, fill true gives insets (0,10,0,0) and weight 1.
     */
    private GBC getLabelConstraints(int index, boolean fill) {
        return new GBC().setGridX(index).setGridY(rowIndex).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getLabelInsets(index)).
                         setFill(fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE).
                         setWeightX(fill ? 1.0 : 0.0);
    }

    /**
     * spanTwo only chooses weightX 1 or 0; no grid width is set, and the field always fills its
     * cell horizontally.
     */
    private GBC getTextFieldConstraints(int column, boolean spanTwo) {
        return new GBC().setGridX(column).setGridY(rowIndex).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getFieldInsets()).
                         setFill(GridBagConstraints.HORIZONTAL).
                         setWeightX(spanTwo ? 1.0 : 0.0);
    }

    /**
     * Takes the span from gridWidth and always sets weight 1.
     */
    private GBC getTextFieldConstraints(int column, int gridWidth) {
        return new GBC().setGridX(column).setGridY(rowIndex).setGridWidth(gridWidth).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getFieldInsets()).
                         setFill(GridBagConstraints.HORIZONTAL).
                         setWeightX(1.0);
    }

    /**
     * No weight is set, so a spinner cell never claims extra width by itself.
     */
    private GBC getSpinnerConstraints(int column, boolean fill) {
        return new GBC().setGridX(column).setGridY(rowIndex).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getFieldInsets()).
                         setFill(fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE);
    }

    /**
     * Buttons never fill. The caller supplies the insets, which lets addButtons use its own
     * spacing.
     */
    private GBC getButtonConstraints(int column, Insets insets) {
        return new GBC().setGridX(column).setGridY(rowIndex).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(insets).
                         setFill(GridBagConstraints.NONE);
    }

    /**
     * Fill is always NONE, so the combo box keeps its preferred width; the fill flag here only
     * sets weightX.
     */
    private GBC getComboBoxConstraints(int column, boolean fill) {
        return new GBC().setGridX(column).setGridY(rowIndex).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getFieldInsets()).
                         setFill(GridBagConstraints.NONE).
                         setWeightX(fill ? 1.0 : 0.0);
    }

    /**
     * fill widens the cell to two columns; fill and weight are set the same in both cases. For
     * example, column 0 with fill true spans columns 0 and 1.
     */
    private GBC getCheckBoxConstraints(int column, boolean fill) {
        return new GBC().setGridX(column).setGridY(rowIndex).
                         setGridWidth(fill ? 2 : 1).
                         setAnchor(GridBagConstraints.WEST).
                         setInsets(getCheckBoxInsets(column)).
                         setFill(GridBagConstraints.HORIZONTAL).
                         setWeightX(1.0);
    }

    private Insets getLabelInsets(int column) {
        return new Insets(getTopInset(), column == 0 ? 0 : 10, 0, 0);
    }

    private Insets getCheckBoxInsets(int column) {
        // Column 0 gets a left inset of -5, pulling the check box 5 pixels left; later columns get
        // 5.
        return new Insets(getTopInset(), column == 0 ? -5 : 5, 0, 0);
    }

    private Insets getFieldInsets() {
        // Fields sit 10 pixels right of the previous cell.
        return new Insets(getTopInset(), 10, 0, 0);
    }

    // space between rows
    private int getTopInset() {
        // Every inset reads the current rowIndex, so the first row starts flush at the top and
        // each later row sits 12 pixels below the one above.
        return (rowIndex == 0 ? 0 : 12);
    }

    /**
     * The next row to fill; it is protected, so subclasses can read or change it.
     */
    protected int rowIndex;

    public static boolean enabledByDefault;
}
