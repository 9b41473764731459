/*
 * Wraps a modal Swing dialog that lets the user pick one Locale from a combo box and report OK or
 * Cancel to a listener supplied by the caller. The constructor builds every component and then
 * wires the renderer, layout, listeners and texts in a fixed order. show registers the listener
 * and then blocks on the modal window, while the button and window listeners call back through
 * onOk and onCancel. Callers fill the combo with setLocales, may preselect an entry, read
 * getSelectedLocale from their callback and call close to dispose the window. The bundle name,
 * texts and layout constraints come from the static labelKeys table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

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
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class LocaleSelectionDialog {

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel localeLabel;
    private final JComboBox localeCombo;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Stays null until show runs, and onOk and onCancel dereference it, so those callbacks depend
     * on show having been called first.
     */
    private LocaleSelectionListener listener;

    public LocaleSelectionDialog(Component parent) {
        // The bundle name is read from labelKeys. Static initialization finishes before any
        // constructor runs, so the table is always filled by this point.
        resources = new Resources(labelKeys[10]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        localeLabel = new JLabel();
        localeCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs last because every init step reads the final component fields assigned above.
        initialize();
    }

    /**
     * The listener is stored before setVisible because the modal dialog blocks here until it is
     * hidden or disposed. Button events during that time already call into the listener.
     */
    public void show(LocaleSelectionListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // Only releases the window. No listener callback is made.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setLocales(Locale[] locales) {
        // Existing items are removed first, so repeated calls replace the list rather than append
        // to it. An empty array leaves the combo empty, and a null array throws
        // NullPointerException in the loop.
        localeCombo.removeAllItems();
        for (Locale locale : locales) {
            localeCombo.addItem(locale);
        }
    }

    public Locale getSelectedLocale() {
        // Returns null when nothing is selected. The cast relies on setLocales being the only way
        // items are added.
        return (Locale) localeCombo.getSelectedItem();
    }

    public void setSelectedLocale(Locale locale) {
        // A non-editable JComboBox changes its selection only to an item that is already in its
        // model. A locale missing from the list leaves the current selection as it was.
        localeCombo.setSelectedItem(locale);
    }

    /**
     * Both callbacks pass this dialog, so the receiver can read the selection and then call close.
     */
    protected void onOk() {
        listener.onOk(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        // Order matters. initDialog installs the content pane that initListeners casts to bind
        // keystrokes. initTexts runs last so that makeSameWidth measures buttons that already have
        // their text.
        initRenderer();
        initDialog();
        initListeners();
        initTexts();
    }

    private void initRenderer() {
        localeCombo.setRenderer(new WebLocaleCellRenderer(this));
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close box does nothing by itself; the WindowCloseListener added in
        // initListeners handles that event.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centering comes after setSize, so the final 400 by 200 size is used when positioning
        // over the parent.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        // Binds Enter on the content pane to the OK button's action and Escape to Cancel's action,
        // each under a name taken from labelKeys.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labelKeys[17], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labelKeys[18], cancelButton.getAction());
    }

    private void initTexts() {
        dialog.setTitle(resources.getString(labelKeys[6]));
        messageLabel.setText(resources.getString(labelKeys[5]));
        localeLabel.setText(resources.getString(labelKeys[4]));
        okButton.setText(resources.getString(labelKeys[1]));
        okButton.setMnemonic(resources.getChar(labelKeys[3]));
        cancelButton.setText(resources.getString(labelKeys[2]));
        cancelButton.setMnemonic(resources.getChar(labelKeys[0]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        // Three stacked regions, each placed by a BorderLayout constraint string taken from
        // labelKeys.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createMessagePanel(), labelKeys[13]);
        panel.add(createLocalePanel(), labelKeys[12]);
        panel.add(createButtonPanel(), labelKeys[11]);
        return panel;
    }

    private JPanel createMessagePanel() {
        // Left-aligned with 12-pixel horizontal and vertical gaps on a white background, above an
        // etched bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createLocalePanel() {
        // The layout, column and row constraints all come from labelKeys, and the combo gets its
        // own cell constraint.
        JPanel panel = new JPanel(new MigLayout(labelKeys[8], labelKeys[16], labelKeys[14]));
        panel.add(localeLabel);
        panel.add(localeCombo, labelKeys[15]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Passes an empty row constraint. Only the OK button gets an extra cell constraint; Cancel
        // is added with none.
        JPanel panel = new JPanel(new MigLayout(labelKeys[8], labelKeys[7], ""));
        panel.add(okButton, labelKeys[9]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    // Encoded string constants, decoded once at class initialization.
    private static final String[] labelKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Fixed dialog size in pixels, applied in initDialog before centering.
     */
    private static final Dimension dialogSize = new Dimension(400, 200);

    /**
     * XORs the character with a fixed mask only when the input is exactly one character long.
     * Other lengths are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, cycling through five keys, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
