/*
 * Builds a modal dialog for editing one IP access rule: an address field, a reason field, an
 * allow/deny radio pair, and OK and Cancel buttons. The constructor creates every widget and then
 * groups, lays out, wires and labels them. A caller fills the fields through the setters and then
 * calls show. show stores a listener and blocks because the dialog is modal. OK and Cancel go to
 * that listener, which reads the getters and decides when to call close. Layout constraints,
 * keystroke names and resource keys all come from the class's string table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class IPAccessRuleDialog {
    /**
     * The fixed size of 400 by 300 pixels is applied in configureDialog; the dialog is not packed
     * to its content.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 300);

    private final com.elrorio.util.Resources resources;
    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JLabel addressLabel;
    private final JTextField addressField;
    private final JLabel reasonLabel;
    private final JTextField reasonField;
    private final JRadioButton allowRadio;
    private final JRadioButton denyRadio;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by show and read by onOkPressed and onCancelPressed, so show must run before either
     * button can be used.
     */
    private RuleDialogListener listener;

    /**
     * All widgets are created before initialize, so every build step can refer to the final
     * fields.
     */
    public IPAccessRuleDialog(Component owner) {
        resources = new com.elrorio.util.Resources(strings[0]);
        dialog = UITools.createDialog(owner);
        descriptionLabel = new JLabel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        reasonLabel = new JLabel();
        reasonField = new JTextField();
        allowRadio = new JRadioButton();
        denyRadio = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    /**
     * A null listener is rejected. Because the dialog is modal, setVisible does not return until
     * the dialog is hidden or disposed, for example by close.
     */
    public void show(RuleDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing ends the modal wait in show. The field texts stay readable afterwards, and
     * onConfirm in the controller reads them after closing.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getAddressField() {
        return addressField.getText();
    }

    public void setAddressField(String addressField) {
        this.addressField.setText(addressField);
    }

    public String getReasonField() {
        return reasonField.getText();
    }

    public void setReasonField(String reasonField) {
        this.reasonField.setText(reasonField);
    }

    /**
     * False means deny is selected, or that neither radio has been set yet.
     */
    public boolean isAllowed() {
        return allowRadio.isSelected();
    }

    /**
     * The radios share one ButtonGroup, so the pair ends with exactly the requested radio
     * selected.
     */
    public void setAllowed(boolean allowed) {
        this.allowRadio.setSelected(allowed);
        this.denyRadio.setSelected(!allowed);
    }




    /**
     * The dialog never closes itself on OK; validation and closing are left to the listener.
     */
    protected void onOkPressed() {
        listener.onConfirm(this);
    }

    protected void onCancelPressed() {
        listener.onCancel(this);
    }

    /**
     * configureDialog must run before addListeners, because addListeners binds keys on the content
     * pane that configureDialog installs.
     */
    private void initialize() {
        groupRadioButtons();
        configureDialog();
        addListeners();
        applyTexts();
    }

    /**
     * The group makes the two radios mutually exclusive. Each button's model holds a reference to
     * the group, so no field is needed to keep it.
     */
    private void groupRadioButtons() {
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(allowRadio);
        buttonGroup1.add(denyRadio);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window's close button does not dispose the dialog by itself; closing is left to the
        // window listener added in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Enter and Escape are bound on the content pane using the OK and Cancel buttons' actions.
     * Both text fields are registered with the application's clipboard menu controller.
     */
    private void addListeners() {
        dialog.addWindowListener(new ManagerAccessCloseAdapter(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[19], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[18], cancelButton.getAction());
        Registry.getClipboardMenuController().bind(addressField);
        Registry.getClipboardMenuController().bind(reasonField);
    }

    /**
     * Texts and mnemonics are looked up by table keys. makeSameWidth runs last, after both buttons
     * have their text.
     */
    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[12]));
        descriptionLabel.setText(resources.getString(strings[16]));
        addressLabel.setText(resources.getString(strings[14]));
        reasonLabel.setText(resources.getString(strings[8]));
        allowRadio.setText(resources.getString(strings[11]));
        denyRadio.setText(resources.getString(strings[15]));
        okButton.setText(resources.getString(strings[10]));
        okButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[13]));
        cancelButton.setMnemonic(resources.getChar(strings[17]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        // Three panels stacked in a BorderLayout with no gaps; the region names are table entries.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), strings[5]);
        panel.add(buildFormPanel(), strings[7]);
        panel.add(buildButtonPanel(), strings[6]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background, with an etched bottom border
        // that separates it from the form.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(descriptionLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel buildFormPanel() {
        // MigLayout takes its layout, column and row constraints from the table. The fields and
        // radios share one component constraint.
        JPanel formPanel = new JPanel(new MigLayout(strings[3], strings[1], strings[2]));
        formPanel.add(addressLabel);
        formPanel.add(addressField, strings[4]);
        formPanel.add(reasonLabel);
        formPanel.add(reasonField, strings[4]);
        formPanel.add(allowRadio, strings[4]);
        formPanel.add(denyRadio, strings[4]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private JPanel buildButtonPanel() {
        // Uses the same layout constraint as the form but its own column constraint. OK gets an
        // extra constraint and Cancel gets none.
        JPanel footerPanel = new JPanel(new MigLayout(strings[3], strings[20], ""));
        footerPanel.add(okButton, strings[21]);
        footerPanel.add(cancelButton);
        footerPanel.setBorder(UITools.createRecommendedBorder());
        return footerPanel;
    }

    /**
     * Order matters. Index 0 is the bundle name, 1 to 7 are layout constraints and region names, 8
     * to 17 are text keys, 18 to 19 are keystroke names, and 20 to 21 are footer constraints.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Works like the other dialogs' helper but uses its own extra constant for one-char inputs.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 0x2d;
        return cs;
    }

    // Reverses the XOR encoding of the string constants with a repeating five-char key.
    private static String xorDecode(final char[] cs) {
        char[] key = {0x08, 0x71, 0x43, 0x1e, 0x2d};

        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= key[i % key.length];
        }

        return new String(cs).intern();
    }
}
