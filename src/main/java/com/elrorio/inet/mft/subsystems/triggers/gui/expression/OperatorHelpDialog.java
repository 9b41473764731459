/*
 * Shows a modal, read-only help page for one operator, or an error message box when no help exists
 * for it. showHelp looks the operator up in a static table of resource keys, fills a template from
 * the resource bundle with the operator and its description, and then shows the window. The Close
 * button, the Escape stroke and the window close box all go through closeButtonActionPerformed to
 * the Listener, and the window stays open until hide is called. The keys and texts come from the
 * same character transform used for the bundle name.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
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
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import static com.elrorio.util.Pair.pair;

public class OperatorHelpDialog {

    /**
     * Content type given to the text pane during construction, before any text is set.
     */
    private final static String CONTENT_TYPE;

    /**
     * 720 by 590 pixels, applied before the window is centred on its parent.
     */
    private static final Dimension SIZE = new Dimension(720, 590);

    /**
     * Placeholders in the help template that createText replaces with the operator and with its
     * description.
     */
    private final static String OPERATOR_KEY;
    private final static String DESCRIPTION_KEY;

    /**
     * Maps an operator string to the resource key of its description. showHelp needs both an entry
     * here and that key in the bundle before it shows anything.
     */
    private final static Map<String, String> OPERATOR_KEYS = CollectionTools.map(
            pair("", decodeString(toXorChars(""))),
            pair(decodeString(toXorChars("")), decodeString(toXorChars(""))),
            pair("", decodeString(toXorChars(""))),
            pair("", decodeString(toXorChars(""))),
            pair(decodeString(toXorChars("")), decodeString(toXorChars(""))),
            pair(decodeString(toXorChars("")), decodeString(toXorChars(""))),
            pair("", decodeString(toXorChars(""))),
            pair(decodeString(toXorChars("")), decodeString(toXorChars(""))),
            pair("", decodeString(toXorChars(""))),
            pair(decodeString(toXorChars("")), decodeString(toXorChars(""))));

    private final Resources resources = new Resources(texts[10]);
    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton closeButton;

    /**
     * Assigned by showHelp. showNoHelp and the close handlers use it without a check, so showHelp
     * must have run first.
     */
    private Listener listener;

    /**
     * onNoHelpShown is called only after the error box is dismissed, because
     * JOptionPane.showMessageDialog blocks until then.
     */
    public interface Listener {

        void onClose(OperatorHelpDialog source);

        void onNoHelpShown(OperatorHelpDialog source);
    }

    public OperatorHelpDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dataPane = new JTextPane();
        closeButton = new JButton();
        init();
    }

    /**
     * An unknown operator, or a description key missing from the bundle, falls through to the
     * error box instead. Because the dialog is modal, setVisible blocks until hide is called.
     */
    public void showHelp(Listener listener, String operator) {
        Assert.notNull(listener);
        this.listener = listener;

        if (OPERATOR_KEYS.containsKey(operator) && resources.contains(OPERATOR_KEYS.get(operator))) {
            String text = createText(operator, OPERATOR_KEYS.get(operator));
            dataPane.setText(text);
            dialog.setVisible(true);

        } else {
            showNoHelp();
        }
    }

    /**
     * The message box is parented to the dialog's parent, since on this path the help window
     * itself is never made visible.
     */
    public void showNoHelp() {
        JOptionPane.showMessageDialog(
                dialog.getParent(),
                resources.getString(texts[9]),
                resources.getString(texts[8]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onNoHelpShown(this);
    }

    /**
     * Hides and then disposes the window, which ends the modal wait in showHelp.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    // Private helpers

    private void init() {
        // initDialog must run first, because it installs the content pane that initStrokes,
        // reached through initListeners, casts to JComponent.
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
        contentPane.add(createDataPanel(), texts[11]);
        contentPane.add(createButtonBar(), texts[12]);
        return contentPane;
    }

    private Component createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The content type is set once here, so every later setText from showHelp is read with it.
        dataPane.setContentType(CONTENT_TYPE);
        dataPane.setEditable(false);
        panel.add(new JScrollPane(dataPane), texts[11]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // The MigLayout layout and column constraints, and the close button's component
        // constraint, come from the texts table.
        JPanel panel = new JPanel(new MigLayout(texts[4], texts[3], ""));
        panel.add(closeButton, texts[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                OperatorHelpDialog.this.windowClosing();
            }
        });
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });

        initStrokes();
    }

    /**
     * Protected, so a subclass can replace it. By default a close only notifies the listener and
     * leaves the window open.
     */
    protected void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    /**
     * With DO_NOTHING_ON_CLOSE the close box has no effect of its own, so the window goes away
     * only when the listener calls hide.
     */
    protected void windowClosing() {
        closeButtonActionPerformed();
    }

    private void initStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, texts[1], closeButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(texts[6]));
        closeButton.setText(resources.getString(texts[5]));
        closeButton.setMnemonic(resources.getChar(texts[7]));
    }

    /**
     * String.replace substitutes every occurrence of each placeholder. The operator goes in first,
     * so if the operator text itself contained the description placeholder, that copy would also
     * receive the description.
     */
    private String createText(String operator, String operatorDescription) {
        String text = resources.getString(texts[0]);
        String description = resources.getString(operatorDescription);
        return text
                .replace(OPERATOR_KEY, operator)
                .replace(DESCRIPTION_KEY, description);
    }

    static {
        // These static finals are assigned here, after OPERATOR_KEYS is built. That is possible
        // because the OPERATOR_KEYS initialiser only calls the static helpers and never reads
        // these fields.
        DESCRIPTION_KEY = decodeString(toXorChars(""));
        OPERATOR_KEY = decodeString(toXorChars(""));
        CONTENT_TYPE = decodeString(toXorChars(""));
    }

    /**
     * Bundle keys, layout constraints and the bundle name used above, each produced once at class
     * load.
     */
    private final static String[] texts = {
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Only a one-character string is altered, with its character XORed with 89; any other length
     * passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) {
            chs[0] ^= 89;
        }
        return chs;
    }

    /**
     * XORs each character in place with a key cycling by position modulo 5 through 70, 102, 54, 88
     * and 89, then interns the result. Position 3 uses 88, and position 5 starts again at 70.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0, dataSize = chs.length; i < dataSize; ++i) {
            chs[i] ^= i % 5 == 0 ? 70 : (
                    i % 5 == 1 ? 102 : (
                            i % 5 == 2 ? 54 : (
                                    i % 5 == 3 ? 88 : 89)));
        }
        return new String(chs).intern();
    }
}
