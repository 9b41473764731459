/*
 * Builds and runs a modal Swing dialog for editing one rule's name, description, scope and
 * expression. The constructor creates every widget and then calls build, which installs the
 * content pane, applies localized texts, attaches listeners and groups the two scope radios.
 * Callers must invoke show with a RuleEditorListener2. The OK and Cancel buttons reach that
 * listener through ConfirmListener and CancelListener, which call onOk and onCancel. The window's
 * close button does nothing by default, and only close disposes the dialog, which is also what
 * lets the blocking show call return.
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

public class RuleEditorDialog {

    /**
     * The fixed size, 400 by 350 pixels, that configureDialog applies before centering on the
     * parent.
     */
    private static final Dimension dialogSize = new Dimension(400, 350);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel descriptionLabel;
    private final JTextField descriptionField;
    private final JLabel scopeLabel;
    private final JRadioButton fileNameRadio;
    private final JRadioButton fileContentsRadio;

    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned in show before the dialog becomes visible, so it is already set whenever a button
     * can be pressed.
     */
    private RuleEditorListener2 listener;

    /**
     * Built at class load. Indices 0 to 2 are BorderLayout positions and 3 to 4 are key-stroke
     * names. Indices 5 to 16 are text resource keys, 8 and 10 being the mnemonic keys. Index 17 is
     * the bundle name, and indices 18 to 26 are MigLayout constraints.
     */
    private static final String[] strings = {
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")), decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask("")), decode(unmask(""))
    };

    public RuleEditorDialog(Component parent) {
        boolean confirmed = DlpRulesPanel.confirmed;
        resources = new Resources(strings[17]);
        dialog = UITools.createDialog(parent);

        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        scopeLabel = new JLabel();
        fileNameRadio = new JRadioButton();
        fileContentsRadio = new JRadioButton();
        expressionLabel = new JLabel();
        expressionArea = new JTextArea(3, 20);
        okButton = new JButton();
        cancelButton = new JButton();

        // Runs only after every widget field is assigned, because build lays out, labels and wires
        // those exact instances.
        build();
        if (AbstractEvent.toggle) {
            DlpRulesPanel.confirmed = !confirmed;
        }
    }

    public void show(RuleEditorListener2 listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // On a modal dialog setVisible(true) blocks this thread until the dialog is hidden or
        // disposed, so show returns only after close or a hide.
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing releases the window but leaves the widgets' contents intact, so the getters
        // still return what the user entered.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getRuleName() {
        return nameField.getText();
    }

    public void setRuleName(String ruleName) {
        nameField.setText(ruleName);
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    public DlpRule.Scope getScope() {
        // Whenever the file-name radio is not selected the result is FILE_CONTENTS, which is the
        // constructor's default.
        return fileNameRadio.isSelected() ? DlpRule.Scope.FILE_NAME : DlpRule.Scope.FILE_CONTENTS;
    }

    public void setScope(DlpRule.Scope scope) {
        // Both radios share a ButtonGroup, which ignores setSelected(false) on the selected
        // button, so only the true call switches. A null scope therefore leaves the previous
        // selection in place.
        fileNameRadio.setSelected(scope == DlpRule.Scope.FILE_NAME);
        fileContentsRadio.setSelected(scope == DlpRule.Scope.FILE_CONTENTS);
    }

    public String getExpression() {
        return expressionArea.getText();
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * Restores the same defaults that construction leaves: all text empty and the file-contents
     * scope selected.
     */
    public void clear() {
        nameField.setText("");
        descriptionField.setText("");
        fileContentsRadio.setSelected(true);
        expressionArea.setText("");
    }

    protected void onOk() {
        // Reached from the OK button through ConfirmListener; the dialog stays open unless the
        // listener calls close.
        listener.onConfirm(this);
    }

    protected void onCancel() {
        // Reached from the Cancel button through CancelListener; closing is again up to the
        // listener.
        listener.onCancel(this);
    }

    private void build() {
        // configureDialog must run first, because bindListeners registers key strokes on the
        // content pane that it installs.
        configureDialog();
        applyTexts();
        bindListeners();
        setupRadioGroup();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContent());
        // The window close button does not hide the dialog by itself, so the dialog stays open
        // until close is called or a window listener acts.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Being modal is what makes show block until the dialog goes away.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new DialogCloseAdapter(this));

        okButton.addActionListener(new ConfirmListener(this));
        cancelButton.addActionListener(new CancelListener(this));

        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[3], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[4], cancelButton.getAction());

        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionField);
        Registry.getClipboardMenuController().bind(expressionArea);
    }

    private void setupRadioGroup() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fileNameRadio);
        buttonGroup.add(fileContentsRadio);
        // File contents is the initial scope, and clear later restores the same choice.
        fileContentsRadio.setSelected(true);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[15]));
        headerLabel.setText(resources.getString(strings[5]));
        nameLabel.setText(resources.getString(strings[16]));
        descriptionLabel.setText(resources.getString(strings[14]));
        scopeLabel.setText(resources.getString(strings[12]));
        fileNameRadio.setText(resources.getString(strings[11]));
        fileContentsRadio.setText(resources.getString(strings[9]));
        expressionLabel.setText(resources.getString(strings[6]));
        okButton.setText(resources.getString(strings[7]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[13]));
        cancelButton.setMnemonic(resources.getChar(strings[10]));

        // Runs after both button texts are set, because the preferred widths depend on those
        // texts.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContent() {
        JPanel container = new JPanel(new BorderLayout(0, 0));
        // The header, fields and buttons go into the regions named by strings[2], strings[1] and
        // strings[0].
        container.add(buildHeaderPanel(), strings[2]);
        container.add(buildFieldsPanel(), strings[1]);
        container.add(buildButtonPanel(), strings[0]);
        return container;
    }

    private JPanel buildHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel buildFieldsPanel() {
        // MigLayout takes the layout, column and row constraints in that order, here strings[18],
        // strings[21] and strings[25].
        JPanel fieldsPanel = new JPanel(new MigLayout(strings[18],
                strings[21],
                strings[25]));

        fieldsPanel.add(nameLabel);
        // strings[22] is the constraint shared by the name field, the description field and the
        // expression label.
        fieldsPanel.add(nameField, strings[22]);

        fieldsPanel.add(descriptionLabel);
        fieldsPanel.add(descriptionField, strings[22]);

        fieldsPanel.add(scopeLabel);
        // The file-contents radio is added before the file-name radio, the reverse of their
        // declaration order.
        fieldsPanel.add(fileContentsRadio, strings[23]);
        fieldsPanel.add(fileNameRadio, strings[24]);

        fieldsPanel.add(expressionLabel, strings[22]);
        // The scroll pane lets text longer than the area's 3 rows and 20 columns scroll instead of
        // growing the dialog.
        fieldsPanel.add(new JScrollPane(expressionArea), strings[26]);

        fieldsPanel.setBorder(UITools.createDataBorder());
        return fieldsPanel;
    }

    private JPanel buildButtonPanel() {
        // Shares layout constraint strings[18] with the fields panel and passes empty row
        // constraints; strings[19] applies to the OK button only.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[18], strings[20], ""));
        buttonPanel.add(okButton, strings[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * A one-character input is XORed with 124 first. Input of any other length reaches decode
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 124);
        }
        return chars;
    }

    // XORs each character with a five-value rolling key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
