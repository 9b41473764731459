/*
 * Builds a modal dialog for editing one DlpRule, with name and pattern fields, two radio buttons
 * that choose file-name or file-contents scope, and a text area for contents. The constructor
 * creates every component, then initialize assembles the content pane, applies localized texts,
 * wires the listeners and sets default field states. show stores the listener before making the
 * dialog visible, because a modal dialog blocks that call until it is hidden or disposed. The OK
 * button, the cancel button and the window close button lead to onOk or onCancel, which hand the
 * dialog to the listener, and the listener decides when to call close.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class DlpRuleDialog {

    /**
     * configureDialog applies this size before centering the dialog, because centering uses the
     * dialog's current size.
     */
    private static final Dimension dialogSize = new Dimension(400, 350);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel patternLabel;
    private final JTextField patternField;
    private final JLabel descriptionLabel;
    private final JRadioButton fileNameRadio;
    private final JRadioButton fileContentsRadio;
    private final JLabel noteLabel;
    private final JTextArea contentsArea;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show is called; onOk and onCancel call it without checking for null.
     */
    private DlpDialogListener listener;

    private static final String[] encodedStrings = {
            /*0*/ xorDecode(toXorChars("")),
            /*1*/ xorDecode(toXorChars("")),
            /*2*/ xorDecode(toXorChars("")),
            /*3*/ xorDecode(toXorChars("")),
            /*4*/ xorDecode(toXorChars("")),
            /*5*/ xorDecode(toXorChars("")),
            /*6*/ xorDecode(toXorChars("")),
            /*7*/ xorDecode(toXorChars("")),
            /*8*/ xorDecode(toXorChars("")),
            /*9*/ xorDecode(toXorChars("")),
            /*10*/ xorDecode(toXorChars("")),
            /*11*/ xorDecode(toXorChars("")),
            /*12*/ xorDecode(toXorChars("")),
            /*13*/ xorDecode(toXorChars("")),
            /*14*/ xorDecode(toXorChars("")),
            /*15*/ xorDecode(toXorChars("")),
            /*16*/ xorDecode(toXorChars("")),
            /*17*/ xorDecode(toXorChars("")),
            /*18*/ xorDecode(toXorChars("")),
            /*19*/ xorDecode(toXorChars("")),
            /*20*/ xorDecode(toXorChars("")),
            /*21*/ xorDecode(toXorChars("")),
            /*22*/ xorDecode(toXorChars("")),
            /*23*/ xorDecode(toXorChars("")),
            /*24*/ xorDecode(toXorChars("")),
            /*25*/ xorDecode(toXorChars("")),
            /*26*/ xorDecode(toXorChars("")),
    };

    public DlpRuleDialog(Component parent) {
        boolean confirmed = DlpRulesPanel.confirmed;
        resources = new Resources(encodedStrings[23]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        patternLabel = new JLabel();
        patternField = new JTextField();
        descriptionLabel = new JLabel();
        fileNameRadio = new JRadioButton();
        fileContentsRadio = new JRadioButton();
        noteLabel = new JLabel();
        // Starts at 3 rows by 20 columns, which sets the text area's initial preferred size.
        contentsArea = new JTextArea(3, 20);
        okButton = new JButton();
        cancelButton = new JButton();

        // Runs after every final field has been assigned, because each builder step reads those
        // fields.
        initialize();

        if (confirmed) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * A null listener is rejected here, before anything can reach onOk or onCancel.
     */
    public void show(DlpDialogListener listener) {
        Assert.notNull(listener);

        this.listener = listener;

        // Because the dialog is modal, this call does not return until the dialog is hidden or
        // disposed.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getPattern() {
        return patternField.getText();
    }

    public void setPattern(String pattern) {
        patternField.setText(pattern);
    }

    /**
     * Any state where the file-name button is not selected is reported as FILE_CONTENTS.
     */
    public DlpRule.Scope getScope() {
        return fileNameRadio.isSelected() ?
                DlpRule.Scope.FILE_NAME : DlpRule.Scope.FILE_CONTENTS;
    }

    /**
     * Both buttons share one ButtonGroup, so selecting one deselects the other; a null scope sets
     * neither button to true.
     */
    public void setScope(DlpRule.Scope scope) {
        fileNameRadio.setSelected(scope == DlpRule.Scope.FILE_NAME);
        fileContentsRadio.setSelected(scope == DlpRule.Scope.FILE_CONTENTS);
    }

    public String getContents() {
        return contentsArea.getText();
    }

    public void setContents(String contents) {
        contentsArea.setText(contents);
    }

    protected void onOk() {
        listener.onOk(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        // configureDialog runs first because bindListeners casts the content pane to JComponent,
        // which holds for the panel it installs.
        configureDialog();
        applyTexts();
        bindListeners();
        configureFields();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The close button does not hide the dialog by itself; EditorCloseAdapter routes it to
        // onCancel, which leaves closing to the listener.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Called after setSize, so the centering uses the final 400 by 350 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        // Sends window-closing requests to onCancel, which works together with
        // DO_NOTHING_ON_CLOSE.
        dialog.addWindowListener(new EditorCloseAdapter(this));

        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        // Registers key strokes for Enter and Escape on the content pane, each under a named
        // action key.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, encodedStrings[20], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, encodedStrings[19], cancelButton.getAction());

        // All three text inputs get the shared clipboard context menu.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(patternField);
        Registry.getClipboardMenuController().bind(contentsArea);
    }

    private void configureFields() {
        // Users cannot edit the name field, but setName can still fill it and getName still reads
        // it.
        nameField.setEnabled(false);

        ButtonGroup group = new ButtonGroup();

        group.add(fileNameRadio);
        group.add(fileContentsRadio);

        // A new dialog therefore reports FILE_CONTENTS from getScope until the user or setScope
        // changes it.
        fileContentsRadio.setSelected(true);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[9]));
        headerLabel.setText(resources.getString(encodedStrings[14]));
        nameLabel.setText(resources.getString(encodedStrings[15]));
        patternLabel.setText(resources.getString(encodedStrings[8]));
        descriptionLabel.setText(resources.getString(encodedStrings[16]));
        fileNameRadio.setText(resources.getString(encodedStrings[13]));
        fileContentsRadio.setText(resources.getString(encodedStrings[17]));
        noteLabel.setText(resources.getString(encodedStrings[10]));
        okButton.setText(resources.getString(encodedStrings[12]));
        // The mnemonic characters are read from the same bundle as the labels, so each one can
        // match its localized button text.
        okButton.setMnemonic(resources.getChar(encodedStrings[18]));
        cancelButton.setText(resources.getString(encodedStrings[7]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[11]));
        // Keeps the OK and cancel buttons the same width after their texts have been set.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        // BorderLayout with no gaps; the three region constraints are supplied as string
        // constants.
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(buildHeader(), encodedStrings[24]);
        panel.add(buildForm(), encodedStrings[25]);
        panel.add(buildButtons(), encodedStrings[26]);

        return panel;
    }

    private JPanel buildHeader() {
        // Left-aligned flow with 12-pixel gaps around the header label.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel buildForm() {
        // MigLayout constraints for layout, columns and rows, in that order.
        JPanel panel = new JPanel(new MigLayout(
                encodedStrings[4], encodedStrings[5], encodedStrings[3]));

        panel.add(nameLabel);
        panel.add(nameField, encodedStrings[6]);
        panel.add(patternLabel);
        panel.add(patternField, encodedStrings[6]);
        panel.add(descriptionLabel);
        // The file-contents button is added before the file-name button, so it appears first in
        // the form.
        panel.add(fileContentsRadio, encodedStrings[2]);
        panel.add(fileNameRadio, encodedStrings[1]);
        panel.add(noteLabel, encodedStrings[6]);
        panel.add(new JScrollPane(contentsArea), encodedStrings[0]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel buildButtons() {
        // Shares the form's layout constraint but has its own column constraint and empty row
        // constraints.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[21], ""));

        panel.add(okButton, encodedStrings[22]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value changes here.
        if (chars.length == 1) {
            chars[0] ^= 28;
        }

        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char c = decoded[i];
            // Chars at indexes 3, 8 and 13 all use the case-3 key, since the key is chosen by
            // index modulo 5.
            switch (i % 5) {
                case 0:
                    c ^= (char) 69;
                    break;
                case 1:
                    c ^= (char) 63;
                    break;
                case 2:
                    c ^= (char) 124;
                    break;
                case 3:
                    c ^= (char) 48;
                    break;
                default:
                    c ^= (char) 28;
            }

            decoded[i] = c;
        }

        return new String(decoded).intern();
    }
}
