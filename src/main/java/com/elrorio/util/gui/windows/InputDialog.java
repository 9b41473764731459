/*
 * Shows a caller-supplied component in a modal dialog with OK and Cancel buttons and reports
 * whether the user cancelled. The constructor builds both button actions, which bind Enter and
 * Escape on the content, then lays out and sizes the window. confirm() blocks while the modal
 * dialog is visible, disposes it, and throws CancellationException if the canceled flag was set.
 * OK hides the dialog only when the content is not Verifiable or reports isCorrect(). Closing the
 * window goes through the cancel action, so it counts as a cancel.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InputDialog extends JDialog {

    private final JComponent content;
    private final JButton okButton;
    private final JButton cancelButton;
    private final Dimension size;
    private boolean canceled;
    /**
     * Index 1 places the content and index 0 places the button panel in the BorderLayout built by
     * composeContentPane.
     */
    private static final String[] layoutConstraints = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * content must be assigned before the two actions are created, because their initKeyStroke
     * methods register key bindings on this field.
     */
    public InputDialog(String title, JComponent content, String okButtonName, char okButtonMnemonic, String cancelButtonName, char cancelButtonMnemonic, Dimension size) {
        super((Frame) null, title);
        Assert.notNull(content);
        this.content = content;
        this.okButton = new JButton(new OkAction(okButtonName, okButtonMnemonic));
        this.cancelButton = new JButton(new CancelAction(cancelButtonName, cancelButtonMnemonic));
        this.size = size;

        compose();
        initWindowListener();
    }

    public InputDialog(String title, JComponent content, String okButtonName, char okButtonMnemonic, String cancelButtonName, char cancelButtonMnemonic) {
        this(title, content, okButtonName, okButtonMnemonic, cancelButtonName, cancelButtonMnemonic, null);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * setVisible(true) blocks here until confirmDialog or cancelDialog hides the window, because
     * compose made the dialog modal.
     */
    public void confirm() throws CancellationException {
        setVisible(true);
        dispose();
        if (canceled) {
            throw new CancellationException();
        }
    }

    /**
     * With no size, pack() fits the preferred size. With an explicit size, setSize applies it, but
     * if StandardDialog.packFlag is set, the following pack() replaces it with the preferred size.
     */
    private void compose() {
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setContentPane(composeContentPane());

        if (size != null) {
            setSize(size);
            if (StandardDialog.packFlag) pack();
        } else {
            pack();
        }

        setLocationRelativeTo(getParent());
    }

    private void initWindowListener() {
        // Routing the close through the cancel action sets canceled to true before
        // DISPOSE_ON_CLOSE disposes the window. The null event is harmless because CancelAction
        // ignores its argument.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButton.getAction().actionPerformed(null);
            }
        });
    }

    private JPanel composeContentPane() {
        // The gaps are 12 pixels horizontally and 17 pixels vertically between the content and the
        // button panel.
        JPanel contentPane = new JPanel(new BorderLayout(12, 17));
        contentPane.add(content, layoutConstraints[1]);
        contentPane.add(composeButtonsPanel(), layoutConstraints[0]);
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }

    private JPanel composeButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    /**
     * If the content is Verifiable and isCorrect() returns false, the dialog stays open and
     * canceled is left unchanged.
     */
    private void confirmDialog() {
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            canceled = false;
            setVisible(false);
        }
    }

    private void cancelDialog() {
        canceled = true;
        setVisible(false);
    }

    private class OkAction extends AbstractAction {

        private static final String[] actionKeys = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

        private OkAction(String buttonName, char okButtonMnemonic) {
            initLabels(buttonName, okButtonMnemonic);
            initKeyStroke();
        }

        public void actionPerformed(ActionEvent e) {
            confirmDialog();
        }

        private void initLabels(String buttonName, char mnemonic) {
            // Index 2 receives the button name and index 1 receives the mnemonic. CancelAction
            // uses the opposite order for the same two values.
            putValue(actionKeys[2], buttonName);
            // The mnemonic char is stored as its code point, so 'O' becomes 79.
            putValue(actionKeys[1], new Integer(mnemonic));
        }

        private void initKeyStroke() {
            KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // Using the same key object in the input map and the action map links Enter, pressed
            // anywhere in the focused window, to this action.
            content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, actionKeys[0]);
            content.getActionMap().put(actionKeys[0], this);
        }

        /**
         * Only a one-character string is changed, by XOR with a fixed char. Longer or empty
         * strings pass through unchanged.
         */
        private static char[] toXorChars(String str) {
            char[] result = str.toCharArray();
            if (result.length == 1) {
                result[0] ^= '%';
            }
            return result;
        }

        private static String fromXorChars(char[] values) {
            // Each char is XORed in place with one of five constants, chosen by its index modulo
            // 5. Interning makes equal results share one instance.
            for (int i = 0, n = values.length; n > i; ++i) {
                values[i] ^= i % 5 == 0 ? 9 : i % 5 == 1 ? 42 : i % 5 == 2 ? 77 : i % 5 == 3 ? 82 : 37;
            }
            return new String(values).intern();
        }
    }

    private class CancelAction extends AbstractAction {

        private static final String[] actionKeys = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

        private CancelAction(String buttonName, char cancelButtonMnemonic) {
            initLabels(buttonName, cancelButtonMnemonic);
            initKeyStroke();
        }

        public void actionPerformed(ActionEvent e) {
            cancelDialog();
        }

        private void initLabels(String actionName, char mnemonic) {
            // Index 1 receives the name and index 2 the mnemonic, the reverse of OkAction's
            // layout.
            putValue(actionKeys[1], actionName);
            putValue(actionKeys[2], new Integer(mnemonic));
        }

        private void initKeyStroke() {
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // Escape, pressed anywhere in the focused window, triggers this action through the
            // content's maps, just as Enter does for OK.
            content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, actionKeys[0]);
            content.getActionMap().put(actionKeys[0], this);
        }

        private static char[] toXorChars(String str) {
            char[] result = str.toCharArray();
            if (result.length == 1) {
                result[0] ^= 'm';
            }
            return result;
        }

        private static String fromXorChars(char[] values) {
            for (int i = 0, n = values.length; n > i; ++i) {
                values[i] ^= i % 5 == 0 ? 127 : i % 5 == 1 ? 25 : i % 5 == 2 ? 74 : i % 5 == 3 ? 60 : 109;
            }
            return new String(values).intern();
        }
    }

    /**
     * Uses the same scheme as the nested helpers but with its own constants, and these produce the
     * outer layoutConstraints.
     */
    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'P';
        }
        return result;
    }

    private static String fromXorChars(char[] values) {
        for (int i = 0, n = values.length; n > i; ++i) {
            values[i] ^= i % 5 == 0 ? 6 : i % 5 == 1 ? 125 : i % 5 == 2 ? 65 : i % 5 == 3 ? 74 : 80;
        }
        return new String(values).intern();
    }
}
