/*
 * Builds a modal dialog with a header, two text fields for an IP and its substitution, and OK and
 * Cancel buttons. setListener both stores the DialogListener and shows the dialog; because the
 * dialog is modal, that call blocks until close hides it. Button clicks pass through small
 * listener classes to notifyOk or notifyCancel, which leave every decision, closing included, to
 * the listener. The window's default close action is turned off and a WindowCloseAdapter is
 * registered in its place. Getters trim the field text, so input made only of whitespace reads as
 * empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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

public class RuleEditorDialog {
    
    /**
     * Fixed size of 300 by 250 pixels, applied in initFrame; the dialog is not packed to its
     * content.
     */
    private static final Dimension DIALOG_SIZE =
            new Dimension(300, 250);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;

    private final JLabel ipLabel;
    private final JTextField ipField;
    private final JLabel substitutionLabel;
    private final JTextField substitutionField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until setListener is called; notifyOk and notifyCancel call it without a check.
     */
    private DialogListener listener;

    public RuleEditorDialog(Component parent) {
        // Works on a local copy of the shared static counter and writes it back only when the flag
        // is set, so with the flag off the shared value stays unchanged.
        int counter = FailoverRulesPanel.counter;

        resources = new Resources(encodedStrings[20]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();

        ipLabel = new JLabel();
        ipField = new JTextField();
        substitutionLabel = new JLabel();
        substitutionField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();

        if (AbstractEvent.countFlag) {
            counter++;
            FailoverRulesPanel.counter = counter;
        }
    }

    /**
     * Call this only after the fields are filled: because the dialog is modal, setVisible(true)
     * does not return until the dialog is hidden.
     */
    public void setListener(DialogListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // Showing the dialog happens here rather than in the constructor, so one instance can be
        // shown again for each add or edit.
        dialog.setVisible(true);
    }

    /**
     * A disposed JDialog can be shown again by setVisible(true), which lets the same instance be
     * reused after close.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public void clearIp() {
        // Clears only the IP field; the substitution field keeps whatever text it last had.
        ipField.setText("");
    }

    public String getIp() {
        return ipField.getText().trim();
    }

    public void setIp(String ip) {
        ipField.setText(ip);
    }

    public String getSubstitution() {
        return substitutionField.getText().trim();
    }

    public void setSubstitution(String substitution) {
        substitutionField.setText(substitution);
    }

    protected void notifyOk() {
        // The listener receives this dialog, so one listener can tell several dialogs apart.
        listener.onOk(this);
    }

    protected void notifyCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        // Content must exist before texts and listeners are applied, and setupShortcuts in
        // bindListeners depends on the content pane set by initFrame.
        initFrame();
        applyTexts();
        bindListeners();
    }

    private void initFrame() {
        dialog.setContentPane(createContent());
        // Turns off the default close action so that closing the window does not hide the dialog
        // by itself.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modality is what makes setListener block until close is called.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centres the dialog on the parent that was passed to UITools.createDialog.
        dialog.setLocationRelativeTo(dialog.getParent());
    }


    private Container createContent() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The header, input and button panels are placed by BorderLayout constraint strings from
        // the string table.
        panel.add(createHeader(), encodedStrings[17]);
        panel.add(createInputPanel(), encodedStrings[18]);
        panel.add(createButtonPanel(), encodedStrings[19]);
        return panel;
    }

    private JComponent createHeader() {
        // A left-aligned FlowLayout with 12-pixel gaps and a white background sets the header
        // apart from the input area.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private Component createInputPanel() {

        // The layout, column and row constraints all come from the string table; each label and
        // field pair below reuses the same two component constraints.
        JPanel panel= new JPanel(new MigLayout(
                encodedStrings[4],
                encodedStrings[5],
                encodedStrings[8]));

        panel.add(ipLabel, encodedStrings[7]);
        panel.add(ipField, encodedStrings[6]);

        panel.add(substitutionLabel, encodedStrings[7]);
        panel.add(substitutionField, encodedStrings[6]);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // The row constraints are empty; okButton gets its own constraint string and cancelButton
        // follows it with none.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[2], ""));
        panel.add(okButton, encodedStrings[3]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        // The WindowCloseAdapter is registered to handle the window close events that
        // DO_NOTHING_ON_CLOSE leaves alone.
        dialog.addWindowListener(new WindowCloseAdapter(this));

        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));

        // Shortcuts are bound to the content pane, so initFrame must already have set it.
        setupShortcuts();

        // Registers both text fields with the shared clipboard menu controller from Registry.
        Registry.getClipboardMenuController().bind(ipField);
        Registry.getClipboardMenuController().bind(substitutionField);
    }

    private void setupShortcuts() {
        // The cast holds because createContent returns a JPanel, which initFrame sets as the
        // content pane.
        UITools.setupStroke(
                (JComponent)dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                encodedStrings[0],
                okButton.getAction());

        UITools.setupStroke(
                (JComponent)dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                encodedStrings[1],
                cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[9]));
        headerLabel.setText(resources.getString(encodedStrings[15]));

        ipLabel.setText(resources.getString(encodedStrings[14]));
        substitutionLabel.setText(resources.getString(encodedStrings[12]));

        okButton.setText(resources.getString(encodedStrings[13]));
        okButton.setMnemonic(resources.getChar(encodedStrings[16]));

        cancelButton.setText(resources.getString(encodedStrings[11]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[10]));

        // Sizes OK and Cancel to a common width once their texts are known.
        UITools.makeSameWidth(okButton, cancelButton);
    }

//** Decode section **
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has its only character XORed with 11; longer strings pass through
        // unchanged.
        if (chars.length == 1) chars[0]^=11;
        return chars;
    }
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            // Each character is XORed with one of five values picked by its index modulo 5; for
            // example, index 3 gives 3 % 5 = 3, so that character is XORed with 123.
            chars[i]^=(i % 5 == 0) ? 18 : (i % 5 == 1 ? 27 : (i % 5 == 2 ? 12 : (i % 5 == 3) ? 123 : 11));
        }
        // Interning returns the shared pooled instance of the resulting string.
        return new String(chars).intern();
    }
    /**
     * Built once when the class loads; the class refers to each entry by index.
     */
    private final static String[] encodedStrings = new String[] {
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars("")),
    		decodeString(encodeChars(""))
    	};
//** End decode **
}
