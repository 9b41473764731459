/*
 * Shows a modal form for a named rule with a value and a grant-or-deny choice, and reports the
 * outcome to a single ManagerAccessDialogListener. The constructor creates every widget and wires
 * them through initialize. A caller presets fields with the setters or reset, calls show, and in
 * onAccept or onCancel reads the fields back and calls close. The OK button, the cancel button and
 * the window's close request all end in fireAccept or fireCancel, which delegate to the listener
 * stored by show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ManagerAccessDialog {

    /**
     * A fixed size, applied in configureDialog instead of packing to the content.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 300);

    /**
     * Runs after the static resourceKeys array has been filled, so key 21 names the bundle.
     */
    private final Resources resources = new Resources(resourceKeys[21]);

    private final JDialog       dialog;
    private final JLabel        titleLabel;
    private final JLabel        nameLabel;
    private final JTextField    nameField;
    private final JLabel        valueLabel;
    private final JTextField    valueField;
    private final JRadioButton  grantRadio;
    private final JRadioButton  denyRadio;
    private final JButton       okButton;
    private final JButton       cancelButton;

    /**
     * Set only by show; a fire method reached before show would dereference null.
     */
    private ManagerAccessDialogListener listener;

    public ManagerAccessDialog(Component component) {
        this.dialog = UITools.createDialog(component);
        this.titleLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.valueLabel = new JLabel();
        this.valueField = new JTextField();
        this.grantRadio = new JRadioButton();
        this.denyRadio = new JRadioButton();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        initialize();
    }

    public void show(ManagerAccessDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so this call blocks until the dialog is hidden or disposed; the
        // listener is stored first because its callbacks run while this call is still waiting.
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing releases the window and lets the blocked setVisible call in show return.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String rule) {
        nameField.setText(rule);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public boolean isGranted() {
        return grantRadio.isSelected();
    }

    /**
     * Both buttons are set explicitly, so the pair stays consistent even though the ButtonGroup
     * would already clear the other one.
     */
    public void setGranted(boolean accepted) {
        grantRadio.setSelected(accepted);
        denyRadio.setSelected(!accepted);
    }

    public void reset() {
        nameField.setText("");
        valueField.setText("");
        // Only grant is set; the ButtonGroup clears deny, so after reset the dialog defaults to
        // granting.
        grantRadio.setSelected(true);
    }

    protected void fireAccept() {
        listener.onAccept(this);
    }

    protected void fireCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        // Order matters: configureDialog installs the content pane that bindListeners casts to
        // JComponent for its key bindings, and applyTexts sets the button texts before
        // makeSameWidth measures them.
        createButtonGroup();
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void createButtonGroup() {
        // A local group is enough, because each button's model keeps a reference to its group.
        ButtonGroup group = new ButtonGroup();
        group.add(grantRadio);
        group.add(denyRadio);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The close box does nothing by itself; ManagerDialogCloseAdapter turns it into
        // fireCancel, so the listener decides whether the dialog closes.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Placed after setSize so that centring over the parent uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new ManagerDialogCloseAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER,
                resourceKeys[10], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE,
                resourceKeys[11], cancelButton.getAction());
        // Attaches the shared clipboard menu to both text fields.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(resourceKeys[1]));
        titleLabel.setText(resources.getString(resourceKeys[7]));
        nameLabel.setText(resources.getString(resourceKeys[4]));
        valueLabel.setText(resources.getString(resourceKeys[0]));
        grantRadio.setText(resources.getString(resourceKeys[8]));
        denyRadio.setText(resources.getString(resourceKeys[9]));
        okButton.setText(resources.getString(resourceKeys[6]));
        // The mnemonic comes from a single-char resource rather than from the label text.
        okButton.setMnemonic(resources.getChar(resourceKeys[5]));
        cancelButton.setText(resources.getString(resourceKeys[2]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[3]));
        // Runs last, once both texts are set, because the button widths depend on their texts.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Keys 18 to 20 are BorderLayout position strings for the title, form and button panels.
        panel.add(buildTitlePanel(), resourceKeys[18]);
        panel.add(buildFormPanel(), resourceKeys[19]);
        panel.add(buildButtonPanel(), resourceKeys[20]);
        return panel;
    }

    private JPanel buildTitlePanel() {
        // Left-aligned with 12-pixel gaps on a white background, and separated from the form by an
        // etched bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFormPanel() {
        // Key 14 is the layout constraint shared with the button panel; key 16 is the constraint
        // given to each field and radio button.
        JPanel panel = new JPanel(new MigLayout(resourceKeys[14], resourceKeys[15], resourceKeys[17]));
        // labels and text fields
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[16]);
        panel.add(valueLabel);
        panel.add(valueField, resourceKeys[16]);
        // radios
        panel.add(grantRadio, resourceKeys[16]);
        panel.add(denyRadio, resourceKeys[16]);
        // border
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Empty row constraints; only the OK button gets a component constraint, key 13.
        JPanel panel = new JPanel(new MigLayout(resourceKeys[14], resourceKeys[12], ""));
        panel.add(okButton, resourceKeys[13]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    // Decodes an XOR-obfuscated string.
    private static String decryptString(char[] chars) {
        int len = chars.length;
        char[] out = chars;
        for (int i = 0; i < len; i++) {
            // XORs in place with a five-value mask; for example, index 12 gives 12 % 5 == 2 and so
            // is XORed with 125.
            out[i] = (char) (out[i] ^ (i % 5 == 0 ? 59 :
                    i % 5 == 1 ? 31 :
                            i % 5 == 2 ? 125 :
                                    i % 5 == 3 ? 92 : 28));
        }

        return new String(out).intern();
    }


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            // A one-char string is XORed once here and again at index 0 of decryptString.
            chars[0] = (char) (chars[0] ^ 28);
        }

        return chars;
    }

    /**
     * Twenty-two keys: 0 to 9 are texts and mnemonics, 10 and 11 are binding names passed to
     * setupStroke, 12 to 17 are MigLayout constraints, 18 to 20 are BorderLayout positions and 21
     * is the bundle name.
     */
    private static final String[] resourceKeys = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };
}
