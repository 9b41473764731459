/*
 * Shows a modal, read-only text dialog whose message comes from a resource template filled with a
 * variable's name and the text that caller-supplied resources hold under that name. The
 * constructor builds the whole window once: layout, texts, listeners and key binding. show then
 * stores the listener, fills the text pane and opens the modal dialog. The OK button and close
 * both call notifyConfirm, which reports onAdded to the stored listener. acknowledge instead pops
 * an error box and reports onEdited to the listener it is given, and dispose hides and releases
 * the window.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class MessageDialog2 {

    /**
     * 720 by 590 pixels, set in the static block and applied in configureDialog before the window
     * is centered.
     */
    private static final Dimension dialogSize;
    /**
     * Content type for the text pane, followed by the two tokens that buildMessage replaces in the
     * template.
     */
    private static final String contentType;
    private static final String namePlaceholder;
    private static final String valuePlaceholder;

    /**
     * Bundle for this dialog's own texts; the static block fills encodedStrings when the class
     * loads, before any constructor runs, so index 1 is ready here.
     */
    private final Resources resources = new Resources(encodedStrings[1]);
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton okButton;

    /**
     * Stored by show and read by notifyConfirm, so it stays null until show has run.
     */
    private TriggerEditListener listener;

    public MessageDialog2(Component owner) {
        dialog = UITools.createDialog(owner);
        textPane = new JTextPane();
        okButton = new JButton();

        initialize();
    }

    /**
     * Preconditions: listener is non-null, as Assert checks, and variable is non-null, since
     * String.replace rejects null. The text is set before setVisible(true), because for a modal
     * dialog that call returns only once the dialog is hidden.
     */
    public void show(TriggerEditListener listener, String variable, Resources triggerResources) {
        Assert.notNull(listener);
        this.listener = listener;

        String message = buildMessage(variable, triggerResources);
        textPane.setText(message);

        dialog.setVisible(true);
    }

    public void acknowledge(TriggerEditListener listener) {
        // showMessageDialog blocks until the error box is closed; after that, the listener passed
        // here gets onEdited, not the one stored by show.
        JOptionPane.showMessageDialog(dialog.getParent(), resources.getString(encodedStrings[3]), resources.getString(encodedStrings[2]), JOptionPane.ERROR_MESSAGE);
        listener.onEdited(this);
    }

    public void dispose() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void initialize() {
        // configureDialog must run first, because it installs the content pane that
        // setupKeyStrokes, reached through addListeners, casts to JComponent.
        configureDialog();

        applyTexts();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // The window's close button does not hide the dialog by itself; the window listener added
        // in addListeners receives the event instead.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize because centering uses the current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));

        contentPanel.add(createTextPanel(), encodedStrings[8]);
        contentPanel.add(createButtonPanel(), encodedStrings[7]);

        return contentPanel;
    }

    private Component createTextPanel() {
        JPanel textPanel = new JPanel(new BorderLayout(0, 0));

        textPane.setContentType(contentType);
        // Non-editable, so the message can be read and scrolled but not changed.
        textPane.setEditable(false);

        textPanel.add(new JScrollPane(textPane), encodedStrings[8]);
        textPanel.setBorder(UITools.createDataBorder());

        return textPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[11], encodedStrings[10], ""));

        buttonPanel.add(okButton, encodedStrings[12]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new EditorWindowAdapter(this));
        okButton.addActionListener(new OkActionListener2(this));

        setupKeyStrokes();
    }

    protected void notifyConfirm() {
        // Needs show to have stored a listener first.
        listener.onAdded(this);
    }

    protected void close() {
        // Reports the same onAdded as the OK button.
        notifyConfirm();
    }

    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[0], okButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[5]));

        okButton.setText(resources.getString(encodedStrings[4]));
        okButton.setMnemonic(resources.getChar(encodedStrings[6]));
    }

    private String buildMessage(String variable, Resources triggerResources) {
        String message = resources.getString(encodedStrings[9]);
        // String.replace swaps every occurrence, so a template holding the name token twice shows
        // the variable twice.
        message = message.replace(namePlaceholder, variable);
        // The value is the text that triggerResources holds with the variable name as its key.
        message = message.replace(valuePlaceholder, triggerResources.getString(variable));
        return message;
    }

    private static final String[] encodedStrings;

    static {
        String[] strings = new String[13];
        // Runs once when the class loads, so the table and the constants exist before any instance
        // field such as resources reads them.
        valuePlaceholder = decode(prepareKey(""));
        namePlaceholder = decode(prepareKey(""));
        contentType = decode(prepareKey(""));
        strings[0] = decode(prepareKey(""));
        strings[1] = decode(prepareKey(""));
        strings[2] = decode(prepareKey(""));
        strings[3] = decode(prepareKey(""));
        strings[4] = decode(prepareKey(""));
        strings[5] = decode(prepareKey(""));
        strings[6] = decode(prepareKey(""));
        strings[7] = decode(prepareKey(""));
        strings[8] = decode(prepareKey(""));
        strings[9] = decode(prepareKey(""));
        strings[10] = decode(prepareKey(""));
        strings[11] = decode(prepareKey(""));
        strings[12] = decode(prepareKey(""));
        encodedStrings = strings;
        dialogSize = new Dimension(720, 590);
    }

    // Converts an encoded constant to chars, masking a single-char value with its own key
    private static char[] prepareKey(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-char value is XORed here and then again by decode's key for position 0.
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an encoded constant with a repeating five-char XOR key
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key depends only on i % 5; for example, positions 2 and 7 share one key.
            char keyByte = i % 5 == 0 ? (char) 42 : i % 5 == 1 ? (char) 35 : i % 5 == 2 ? (char) 7 : i % 5 == 3 ? (char) 15 : (char) 56;
            chars[i] ^= keyByte;
        }
        // intern returns the pooled instance, so equal decoded values share one String object.
        return new String(chars).intern();
    }
}
