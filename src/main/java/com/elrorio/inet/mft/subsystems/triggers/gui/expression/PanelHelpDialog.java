/*
 * Shows one fixed, read-only help page from the resource bundle in a modal dialog, and can hand
 * that page to printing. The text is loaded once during construction, so show only stores the
 * Listener and makes the window visible. The Close button, the VK_ESCAPE stroke and the window
 * close box all report onClose, and the window stays until hide is called.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class PanelHelpDialog {

    /**
     * Content type for the help pane, assigned in the static block below.
     */
    private final static String MIME_TYPE;

    private static final Dimension SIZE = new Dimension(600, 400);

    /**
     * The bundle name comes from the texts table, which class initialisation fills before any
     * instance exists.
     */
    private final Resources resources = new Resources(texts[4]);
    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton closeButton;

    /**
     * Assigned by show. The close handlers use it without a check, so show must run before any
     * close can be handled.
     */
    private Listener listener;

    public interface Listener {

        void onClose(PanelHelpDialog source);
    }

    public PanelHelpDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dataPane = new JTextPane();
        closeButton = new JButton();
        init();
    }

    /**
     * Because the dialog is modal, setVisible returns only after hide disposes the window.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * Wraps the on-screen text pane itself in a PrintableComponent, not a copy of its text.
     */
    public Printable asPrintable() {
        return new PrintableComponent(dataPane);
    }

    protected void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    protected void windowClosing() {
        closeButtonActionPerformed();
    }

    // Private helpers

    private void init() {
        // initDialog runs first so the content pane exists when initListeners binds the stroke on
        // it, and initI18n fills the pane's text in between.
        initDialog();
        initI18n();
        initListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDataPanel(), texts[3]);
        contentPane.add(createButtonBar(), texts[6]);
        return contentPane;
    }

    private Component createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Read-only, so the loaded help text cannot be changed by the user.
        dataPane.setEditable(false);
        panel.add(new JScrollPane(dataPane), texts[3]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(texts[0], texts[1], ""));
        panel.add(closeButton, texts[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                PanelHelpDialog.this.windowClosing();
            }
        });
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });
        setupStrokes();
    }

    private void setupStrokes() {
        // Binds VK_ESCAPE on the content pane to the close button's action, under a name from the
        // texts table.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, texts[5], closeButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(texts[8]));
        // The content type must be set before the text, because JEditorPane.setContentType
        // installs a new editor kit and document, which would discard text set earlier.
        dataPane.setContentType(MIME_TYPE);
        dataPane.setText(resources.getString(texts[7]));
        closeButton.setText(resources.getString(texts[10]));
        closeButton.setMnemonic(resources.getChar(texts[9]));
    }

    static {
        // Assigned in a static block that runs during class initialisation, before any dialog can
        // be constructed.
        MIME_TYPE = decodeString(toXorChars(""));
    }

    private static final String[] texts = {
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Only a one-character string changes, with its character XORed with 39.
     */
    private static char[] toXorChars(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) {
            chs[0] ^= 39;
        }
        return chs;
    }

    /**
     * The key cycles through 87, 106, 85, 103 and 39 by position modulo 5. Position 7, for
     * example, uses 85 because 7 mod 5 is 2.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0, dataSize = chs.length; i < dataSize; ++i) {
            chs[i] ^= i % 5 == 0 ? 87 : (
                    i % 5 == 1 ? 106 : (
                            i % 5 == 2 ? 85 : (
                                    i % 5 == 3 ? 103 : 39)));
        }
        return new String(chs).intern();
    }
}
