/*
 * Modal Swing dialog that shows a public key's user ID above a combo of secret key rings and
 * reports the choice to a KeySigningDialogListener. The constructor builds all components and the
 * layout. The caller fills the dialog through showPublicKey and showSecretKeyRings, then calls
 * open, which stores the listener and shows the dialog. The OK button calls the listener's sign2.
 * The cancel button and the window close both call cancel, and each call passes this dialog so the
 * listener can read getSelectedKeyRing or dispose it. Error and exception views are created around
 * this dialog.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.error.ErrorView;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyRingDialog implements KeyRingDialogListener {

    /**
     * Fixed dialog size, 500 by 200 pixels, applied in buildUi.
     */
    private static final Dimension size = new Dimension(500, 200);

    final Resources resources;

    final JDialog dialog;

    private final JLabel userIdLabel;
    private final JLabel selectionLabel;
    private final JComboBox keyRingCombo;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set only by open; onOk and onCancel call it, so open must come before any action fires.
     */
    private KeySigningDialogListener handler;

    /**
     * All fields are created before buildUi because the layout and keystroke code reuse these
     * exact instances.
     */
    public KeyRingDialog(Component parent) {
        int count = counter;
        resources = new Resources(strings[2]);
        dialog = UITools.createDialog(parent);

        userIdLabel = new JLabel();
        selectionLabel = new JLabel();
        keyRingCombo = new JComboBox();

        okButton = new JButton();
        cancelButton = new JButton();

        buildUi();
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true)
     * blocks until the dialog is hidden, and button events arrive during that call.
     */
    public void open(KeySigningDialogListener handler) {
        Assert.notNull(handler);

        this.handler = handler;

        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public void showPublicKey(PGPPublicKey publicKey) {
        // Only the first user ID is shown; for a key without user IDs, the iterator's next throws
        // NoSuchElementException.
        String userId = publicKey.getUserIDs().next().toString();

        // prepareHTML is applied to the user ID before it is placed into the resource text.
        userIdLabel.setText(resources.getString(strings[17], resources.prepareHTML(userId)));
    }

    public void showSecretKeyRings(Collection<PGPSecretKeyRing> keyRings) {
        int count = counter;
        // Clearing first makes repeated calls replace the list; when counter is nonzero, the loop
        // stops after the first ring.
        keyRingCombo.removeAllItems();
        for (PGPSecretKeyRing ring : keyRings) {
            keyRingCombo.addItem(ring);
            if (count != 0) {
                break;
            }
        }
    }

    public PGPSecretKeyRing getSelectedKeyRing() {
        // Returns null when the combo holds no selection, for example after an empty collection
        // was shown.
        return (PGPSecretKeyRing) keyRingCombo.getSelectedItem();
    }

    public ErrorView createErrorView() {
        return new KeyErrorDialog(this);
    }

    public ExceptionView createExceptionView() {
        return new KeyExceptionDialog(this);
    }

    // actions

    public void onOk() {
        // The listener receives the dialog itself so it can read the selection and close it.
        handler.sign2(this);
    }

    final void onCancel() {
        handler.cancel(this);
    }

    /**
     * DO_NOTHING_ON_CLOSE in buildUi keeps the window open, so the listener's cancel decides what
     * happens.
     */
    public void onWindowClosing() {
        onCancel();
    }

    // layout creation

    private void buildUi() {
        // The content pane is set first because setupKeyStrokes casts it to JComponent; the size
        // is set before setLocationRelativeTo so centring uses the final size.
        dialog.setContentPane(buildContentPanel());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CancelWindowListener(this));
        dialog.setModal(true);
        dialog.setSize(size);
        dialog.setLocationRelativeTo(dialog.getParent());

        setupKeyStrokes();
        applyLabels();
    }

    private JComponent buildContentPanel() {
        // Three regions with zero gaps: header, key ring selector and buttons, each placed by a
        // constraint from the string table.
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(buildHeaderPanel(), strings[16]);
        panel.add(buildKeyRingPanel(), strings[15]);
        panel.add(buildButtonPanel(), strings[14]);

        return panel;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned flow layout with 12-pixel gaps on a white background, set off by an etched
        // bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);

        panel.add(userIdLabel);

        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel buildKeyRingPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[6], strings[7]));

        panel.add(selectionLabel);
        // KeyRingRenderer draws each PGPSecretKeyRing item in the combo.
        keyRingCombo.setRenderer(new KeyRingRenderer());
        panel.add(keyRingCombo);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Both buttons get the same MigLayout constraint.
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[3], ""));

        okButton.addActionListener(new OkActionListener(this));
        panel.add(okButton, strings[4]);

        cancelButton.addActionListener(new CancelActionListener(this));
        panel.add(cancelButton, strings[4]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupKeyStrokes() {
        // Registers keystrokes on the content pane through UITools, using the OK button's Action.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, strings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, strings[0], okButton.getAction());
    }

    private void applyLabels() {
        // Texts and mnemonics come from the resource bundle; makeSameWidth runs after the texts
        // are set so that both labels are measured.
        dialog.setTitle(resources.getString(strings[11]));
        selectionLabel.setText(resources.getString(strings[12]));

        okButton.setText(resources.getString(strings[10]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[9]));
        cancelButton.setMnemonic(resources.getChar(strings[13]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Static and shared; while nonzero, the constructor flips AbstractEvent.flag and
     * showSecretKeyRings adds only one ring.
     */
    public static int counter;

    /**
     * Resource and layout strings built once at class loading by decode(toChars(...)).
     */
    private static final String strings[] = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Flips a single-character input with 10; longer inputs are returned unchanged.
     */
    private static char[] toChars(String value) {
        char[] c = value.toCharArray();
        if (c.length == 1) {
            c[0] ^= 10;
        }
        return c;
    }

    /**
     * XORs in place with a key repeating every five positions (93, 44, 62, 22, 10), so position 6
     * uses 6 % 5 = 1, giving 44, and then interns the result.
     */
    private static String decode(char[] data) {
        int dataLength = data.length;
        char[] decodedData = data;
        for (int i = 0; dataLength > i; i++) {
            decodedData[i] = (char) (decodedData[i] ^ (i % 5 == 0 ? 93 : i % 5 == 1 ? 44 : i % 5 == 2 ? 62 : i % 5 == 3 ? 22 : 10));
        }
        return new String(decodedData).intern();
    }
}
