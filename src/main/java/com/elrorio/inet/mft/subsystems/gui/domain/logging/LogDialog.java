/*
 * Builds a modal Swing dialog where the user types or browses for a file path, and passes each
 * button press to one SearchListener2 supplied when the dialog is shown. The constructor creates
 * every component, then lays them out, wires listeners and sets texts from a resource bundle. The
 * browse, OK and cancel buttons reach onBrowse, onSave and onCancel through small ActionListener
 * classes, and these call onCreated, onUpdated and onRemoved on the listener. Label keys, layout
 * constraints and the resource name all come from a static string table filled by the decode
 * helpers.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Log audit save dialog.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class LogDialog {

    //Constants

    private static final Dimension dialogSize = new Dimension(400, 200);

    //Resources

    private final Resources resources = new Resources(LogDialog.strings[17]);

    //Fields

    private final JDialog dialog;

    private final JLabel messageLabel;

    private final JLabel infoLabel;

    private final JTextField pathField;

    private final JButton browseButton;

    private final JButton okButton;

    private final JButton cancelButton;

    // Set by show() and null until then; the on* handlers dereference it, so show() must have been
    // called before any button press is handled.
    private SearchListener2 listener;

    // Filled once during class initialization, before any instance exists, so the instance
    // initializer that reads entry 17 always sees a filled table. The code below uses fixed
    // indices into this table, so reordering entries changes which key or constraint each call
    // gets.
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    //Constructors

    public LogDialog(Component owner) {
        // All components are created before initComponents, because the setup steps read every one
        // of these final fields.
        dialog = UITools.createDialog(owner);
        messageLabel = new JLabel();
        infoLabel = new JLabel();
        pathField = new JTextField();
        browseButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        initComponents();
    }

    // The dialog is modal, so setVisible(true) blocks until the dialog is hidden or disposed; the
    // listener must be stored first because the button handlers run while this call blocks.
    public void show(SearchListener2 listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }


    public void close() {
        // Disposing the dialog also ends the blocking setVisible call made in show().
        dialog.dispose();
    }

    //Properties

    public JDialog getDialog() {
        return dialog;
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    public void clearPath() {
        pathField.setText("");
    }

    // Each button press is passed to the listener, which decides what happens; the dialog stays
    // open until something calls close().
    protected void onBrowse() {
        listener.onCreated(this);
    }

    protected void onSave() {
        listener.onUpdated(this);
    }

    protected void onCancel() {
        listener.onRemoved(this);
    }

    //Private

    private void initComponents() {
        // Order matters: setupDialog installs the content pane that setupListeners casts and binds
        // keys on, and setupLabels runs last, so makeSameWidth works on buttons that already have
        // their texts.
        setupDialog();
        setupListeners();
        setupLabels();
    }

    private void setupDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close box does nothing by itself; the WindowCloseListener added in
        // setupListeners handles that event instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres the dialog on its parent, or on the screen when there is no parent; the size has
        // to be set before this for the centring to use it.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setupListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));
        browseButton.addActionListener(new LogDialogBrowseListener(this));
        okButton.addActionListener(new LogDialogSaveListener(this));
        cancelButton.addActionListener(new LogDialogCancelListener(this));
        // Binds Enter and Escape on the content pane to the OK and cancel buttons' Action objects,
        // under names taken from the string table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[9], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[10], cancelButton.getAction());
        // Attaches the shared clipboard menu from the Registry to the path field.
        Registry.getClipboardMenuController().bind(pathField);
    }

    private void setupLabels() {
        // Each text and mnemonic is looked up in the resource bundle by a key taken from a fixed
        // entry of the string table.
        dialog.setTitle(resources.getString(strings[6]));
        messageLabel.setText(resources.getString(strings[5]));
        infoLabel.setText(resources.getString(strings[8]));
        browseButton.setText(resources.getString(strings[4]));
        browseButton.setMnemonic(resources.getChar(strings[0]));
        okButton.setText(resources.getString(strings[3]));
        okButton.setMnemonic(resources.getChar(strings[2]));
        cancelButton.setText(resources.getString(strings[1]));
        cancelButton.setMnemonic(resources.getChar(strings[7]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    // The message strip, the path row and the button row go into a BorderLayout, each placed by a
    // constraint from the string table.
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createMessagePanel(), strings[13]);
        panel.add(createPathPanel(), strings[12]);
        panel.add(createButtonPanel(), strings[11]);
        return panel;
    }

    private JPanel createMessagePanel() {
        // Left-aligned with 12-pixel gaps on white, set off from the path row by a
        // ButtomEtchedBorder.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createPathPanel() {
        // The label, path field and browse button share one MigLayout; the field and button each
        // get their own table entry as a constraint.
        JPanel panel = new JPanel(new MigLayout(strings[16], strings[18], strings[19]));
        panel.add(infoLabel);
        panel.add(pathField, strings[20]);
        panel.add(browseButton, strings[21]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Reuses entry 16 as the layout constraints, as the path panel does. The OK button is
        // placed by entry 14, and cancel follows with no constraint.
        JPanel panel = new JPanel(new MigLayout(strings[16], strings[15], ""));
        panel.add(okButton, strings[14]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    // XOR-decodes an embedded string
    private static char[] toChars(String text) {
        // Only a one-character literal is changed here: its single char is XORed with 0x1e, and
        // decode then applies its own key to it as well.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Works in place on the given array. The character at index i is XORed with one of five keys
    // chosen by i % 5, so the keys repeat every five characters; for example, index 7 has
    // remainder 2 and uses 96. The result is interned, so equal entries share one String instance.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char value = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 30;
                    break;
            }
            target[position] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
