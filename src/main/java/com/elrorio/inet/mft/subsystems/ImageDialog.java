/*
 * Shows an image in a modal dialog with a single close button and tells a PartnerEventListener
 * when the dialog is closed. The constructor creates the components, then configures the layout,
 * wires the listeners and applies the localized texts, in that order. Layout constraints, resource
 * keys and the keystroke name come from the class's string table by index. setImage fills the
 * label. show records the callback and makes the dialog visible, close disposes the window, and
 * submit forwards to the recorded callback.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ImageDialog {

    /**
     * Fixed size in pixels, applied in configureDialog; a larger image scrolls inside the text
     * panel's scroll pane.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(300, 250);

    private final Resources resources = new Resources(strings[9]);
    private final JDialog dialog;
    private final JLabel iconLabel;
    private final JButton closeButton;
    private PartnerEventListener callback;

    public ImageDialog(Component owner) {
        dialog = UITools.createDialog(owner);
        iconLabel = new JLabel();
        closeButton = new JButton();
        initialize();
    }

    /**
     * configureDialog must run before attachListeners, because installKeyStroke reads the content
     * pane that configureDialog sets.
     */
    private void initialize() {
        configureDialog();
        attachListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Closing from the window frame does nothing by itself; the registered window listener
        // decides what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // setSize runs first so that centering relative to the parent uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent buildContentPane() {
        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.add(buildTextPanel(), strings[4]);
        root.add(buildButtonPanel(), strings[5]);
        return root;
    }

    private JPanel buildTextPanel() {
        JPanel p = new JPanel(new BorderLayout());
        // The label sits in a scroll pane so images larger than the dialog can be scrolled.
        JScrollPane sp = new JScrollPane(iconLabel);
        p.add(sp, strings[4]);
        p.setBorder(UITools.createDataBorder());
        return p;
    }

    private JPanel buildButtonPanel(){
        JPanel p = new JPanel(new MigLayout(strings[8], strings[7], ""));
        p.add(closeButton, strings[6]);
        p.setBorder(UITools.createRecommendedBorder());
        return p;
    }

    private void attachListeners() {
        dialog.addWindowListener(new WindowClosingAdapter2(this));
        closeButton.addActionListener(new RefreshActionListener(this));
        installKeyStroke();
    }

    /**
     * callback is set only by show, so this must not run before show has been called at least
     * once.
     */
    protected void submit() {
        callback.dialogClosed(this);
    }

    protected void onClose() {
        submit();
    }

    private void installKeyStroke() {
        JComponent c = (JComponent) dialog.getContentPane();
        // Binds the Enter key on the content pane to the close button's Action, under the name
        // taken from the string table.
        UITools.setupStroke(c, KeyEvent.VK_ENTER, strings[3], closeButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[2]));
        closeButton.setText(resources.getString(strings[1]));
        closeButton.setMnemonic(resources.getChar(strings[0]));
    }

    /**
     * The dialog is modal, so setVisible blocks the calling thread until the dialog is hidden or
     * disposed. The callback is therefore recorded before that call.
     */
    public void show(PartnerEventListener callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public void setImage(byte[] image) {
        iconLabel.setIcon(new ImageIcon(image));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 65);
        }
        return chars;
    }

    /**
     * Each char is XORed with a key value picked by its index modulo 5, and the result is
     * interned.
     */
    private static String xorString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (char) (new int[]{118, 99, 7, 14, 65})[i % 5]);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

}
