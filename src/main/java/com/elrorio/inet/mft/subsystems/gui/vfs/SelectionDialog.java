/*
 * Shows a modal dialog with a message label, ten check boxes and OK and Cancel buttons, and
 * reports the user's choice to a PermissionsListener. The constructor creates every component,
 * then initialize lays them out, fills their texts from a Resources bundle and wires listeners.
 * Callers preset boxes through the setters or selectAll, call show with a listener, and read the
 * boxes back through the getters when the listener is called. Resource keys and layout constraint
 * strings are all taken by index from the static encodedStrings array.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class SelectionDialog {

    /**
     * Shared by every instance and applied in configureDialog: 380 pixels wide by 350 high.
     */
    private static final Dimension dialogSize = new Dimension(380, 350);

    /**
     * This instance initializer can read encodedStrings because static initialization finishes
     * when the class loads, before any constructor runs; index 5 names the bundle.
     */
    private final Resources resources = new Resources(encodedStrings[5]);
    private final JDialog dialog;

    private final JLabel messageLabel;

    private final JCheckBox optionOne;
    private final JCheckBox optionTwo;
    private final JCheckBox optionThree;
    private final JCheckBox optionFour;
    private final JCheckBox optionFive;
    private final JCheckBox optionSix;
    private final JCheckBox optionSeven;
    private final JCheckBox optionEight;
    private final JCheckBox optionNine;
    private final JCheckBox optionTen;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned only in show, while confirm and cancel call it directly, so both need show to have
     * run first.
     */
    private PermissionsListener listener;

    /* obfuscated resource keys and layout constraints, decoded at class load */
    private static final String[] encodedStrings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Every component is created before initialize because initialize adds them to panels, sets
     * their texts and registers listeners on them; the parent is passed only to
     * UITools.createDialog.
     */
    public SelectionDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        optionOne = new JCheckBox();
        optionTwo = new JCheckBox();
        optionThree = new JCheckBox();
        optionFour = new JCheckBox();
        optionFive = new JCheckBox();
        optionSix = new JCheckBox();
        optionSeven = new JCheckBox();
        optionEight = new JCheckBox();
        optionNine = new JCheckBox();
        optionTen = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true)
     * blocks until the dialog is hidden or disposed, and button clicks during that wait call back
     * through this field.
     */
    public void show(PermissionsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window and, while show is blocked in setVisible, lets that call
     * return.
     */
    public void close() {
        dialog.dispose();
    }

    /**
     * Each getter reads the live check box state, so the result reflects the user's clicks at the
     * moment it is called, for example inside a listener callback.
     */
    public boolean isOptionOne() {
        return optionOne.isSelected();
    }

    public void setOptionOne(boolean optionOne) {
        this.optionOne.setSelected(optionOne);
    }

    public boolean isOptionTwo() {
        return optionTwo.isSelected();
    }

    public void setOptionTwo(boolean optionTwo) {
        this.optionTwo.setSelected(optionTwo);
    }

    public boolean isOptionThree() {
        return optionFour.isSelected();
    }

    public void setOptionThree(boolean optionThree) {
        this.optionFour.setSelected(optionThree);
    }

    public boolean isOptionFour() {
        return optionThree.isSelected();
    }

    public void setOptionFour(boolean optionFour) {
        this.optionThree.setSelected(optionFour);
    }

    public boolean isOptionFive() {
        return optionFive.isSelected();
    }

    public void setOptionFive(boolean optionFive) {
        this.optionFive.setSelected(optionFive);
    }

    public boolean isOptionSix() {
        return optionSix.isSelected();
    }

    public void setOptionSix(boolean optionSix) {
        this.optionSix.setSelected(optionSix);
    }

    public boolean isOptionSeven() {
        return optionSeven.isSelected();
    }

    public void setOptionSeven(boolean optionSeven) {
        this.optionSeven.setSelected(optionSeven);
    }

    public boolean isOptionEight() {
        return optionEight.isSelected();
    }

    public void setOptionEight(boolean optionEight) {
        this.optionEight.setSelected(optionEight);
    }

    public boolean isOptionNine() {
        return optionTen.isSelected();
    }

    public void setOptionNine(boolean optionNine) {
        this.optionTen.setSelected(optionNine);
    }

    public boolean isOptionTen() {
        return optionNine.isSelected();
    }

    public void setOptionTen(boolean optionTen) {
        this.optionNine.setSelected(optionTen);
    }

    /**
     * Each box is set on its own, so the order of these calls does not matter.
     */
    public void selectAll() {
        optionOne.setSelected(true);
        optionTwo.setSelected(true);
        optionThree.setSelected(true);
        optionFour.setSelected(true);
        optionFive.setSelected(true);
        optionSix.setSelected(true);
        optionEight.setSelected(true);
        optionSeven.setSelected(true);
        optionTen.setSelected(true);
        optionNine.setSelected(true);
    }

    /**
     * Reached from OkActionListener2; the listener receives this dialog and can read the boxes
     * through the getters. The dialog stays open, since nothing here hides or disposes it.
     */
    protected void confirm() {
        listener.onPermissionsAccepted(this);
    }

    /**
     * Reached from CancelActionListener2; as with confirm, the dialog is left open.
     */
    protected void cancel() {
        listener.onPermissionsRejected(this);
    }

    /**
     * configureDialog must run before attachListeners, because applyStrokes reads the content pane
     * that configureDialog installs.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        attachListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The title-bar close button does not hide the dialog by itself; closing is left to the
        // window listener added in attachListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize because centering uses the dialog's current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        // Every text is looked up in the bundle by a key from encodedStrings; for example the
        // dialog title uses index 16 and the message uses index 18.
        dialog.setTitle(resources.getString(encodedStrings[16]));

        messageLabel.setText(resources.getString(encodedStrings[18]));

        optionOne.setText(resources.getString(encodedStrings[23]));
        optionTwo.setText(resources.getString(encodedStrings[13]));
        optionThree.setText(resources.getString(encodedStrings[15]));
        optionFour.setText(resources.getString(encodedStrings[22]));
        optionFive.setText(resources.getString(encodedStrings[21]));
        optionSix.setText(resources.getString(encodedStrings[25]));
        optionSeven.setText(resources.getString(encodedStrings[14]));
        optionEight.setText(resources.getString(encodedStrings[12]));
        optionNine.setText(resources.getString(encodedStrings[27]));
        optionTen.setText(resources.getString(encodedStrings[20]));

        okButton.setText(resources.getString(encodedStrings[26]));
        // The mnemonic comes from resources.getChar with the key at index 24; Cancel uses index 19
        // the same way.
        okButton.setMnemonic(resources.getChar(encodedStrings[24]));

        cancelButton.setText(resources.getString(encodedStrings[17]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[19]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void attachListeners() {
        // The adapter gets this dialog, so window events can reach its methods.
        dialog.addWindowListener(new FormWindowCloseAdapter(this));
        okButton.addActionListener(new OkActionListener2(this));
        cancelButton.addActionListener(new CancelActionListener2(this));
        // Called last, once the content pane and buttons are fully set up.
        applyStrokes();
    }

    private JComponent buildContentPane() {
        // Zero gaps; the header, options and button panels go into the regions named by
        // encodedStrings 7, 6 and 8.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeaderPanel(), encodedStrings[7]);
        contentPane.add(buildOptionsPanel(), encodedStrings[6]);
        contentPane.add(buildButtonPanel(), encodedStrings[8]);
        return contentPane;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned with 12-pixel horizontal and vertical gaps, on a white background behind
        // the message.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildOptionsPanel() {
        // MigLayout takes layout, column and row constraint strings, here encodedStrings 2, 10 and
        // 9.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[2], encodedStrings[10], encodedStrings[9]));

        // MigLayout fills cells in add order; the second box of each of the first four pairs gets
        // the constraint at index 11, and the last two boxes get none.
        panel.add(optionEight);
        panel.add(optionOne, encodedStrings[11]);
        panel.add(optionTen);
        panel.add(optionTwo, encodedStrings[11]);
        panel.add(optionFive);
        panel.add(optionThree, encodedStrings[11]);
        panel.add(optionSeven);
        panel.add(optionFour, encodedStrings[11]);
        panel.add(optionNine);
        panel.add(optionSix);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Shares the layout constraint at index 2 with the options panel; the column constraint is
        // index 1 and the row constraint is empty.
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[2], encodedStrings[1], ""));
        // Only the OK button gets a component constraint, index 0.
        buttonPanel.add(okButton, encodedStrings[0]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void applyStrokes() {
        // The cast holds because buildContentPane returns a JPanel; Enter and Escape are bound on
        // the content pane, with action keys at indexes 4 and 3, to the buttons' Action objects.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[4], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[3], cancelButton.getAction());
    }

    /**
     * Turns the source into a char array and, only when it has exactly one character, XORs that
     * character with 49 before decodeString runs.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) chars[0] ^= 49;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, in the cycle 'P',
     * 'p', '\'', '[', '1'; for example index 7 gives 7 % 5 = 2 and uses '\''.
     */
    private static String decodeString(char[] chars) {
        for (int j = 0, l = chars.length; j < l; j++) {
            switch (j % 5) {
                case 0:
                    chars[j] ^= 'P';
                    break;
                case 1:
                    chars[j] ^= 'p';
                    break;
                case 2:
                    chars[j] ^= '\'';
                    break;
                case 3:
                    chars[j] ^= '[';
                    break;
                default:
                    chars[j] ^= '1';
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
