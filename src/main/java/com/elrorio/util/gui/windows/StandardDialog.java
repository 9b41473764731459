/*
 * Presents content in a modal dialog whose OK and Cancel labels and mnemonics are looked up
 * through StringResource in the given EventContext. Construction only creates the actions, key
 * bindings and close listener. The content pane is built, optionally packed and positioned on the
 * first setVisible(true), so subclasses and callers can adjust state before the first display.
 * canceled starts true and only a successful OK clears it, so confirm() returns true only after an
 * accepted OK. The public static packFlag is shared with InputDialog.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class StandardDialog extends JDialog {

    /**
     * These resource keys are passed to StringResource to look up the button labels and the
     * mnemonic strings.
     */
    protected static final String OK_ACTION;
    protected static final String OK_ACTION_MNEMONIC;
    protected static final String CANCEL_ACTION;

    protected static final String CANCEL_ACTION_MNEMONIC;

    protected EventContext context;
    protected JComponent content;
    protected Action okAction;
    protected Action cancelAction;
    protected boolean composed;
    protected boolean packed;
    protected boolean canceled;
    /**
     * Mutable and global. InputDialog reads it to decide whether to pack after applying an
     * explicit size.
     */
    public static boolean packFlag;

    /**
     * Index 0 places the button bar and index 1 places the content. Indexes 2 and 4 are the
     * action-map keys for Enter and Escape, and index 3 is the mnemonic property. Indexes 5 and 7
     * are MigLayout constraints, and index 6 is the OK button's cell constraint.
     */
    private static final String[] keys;

    /**
     * context is stored before init because the overridable initActions reads it to resolve the
     * labels.
     */
    public StandardDialog(Frame owner, String title, JComponent content, EventContext context) {
        super(owner, title);
        Assert.notNull(context);
        this.context = context;

        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * Unlike InputDialog, this reports a cancel through the return value instead of throwing.
     */
    public boolean confirm() {
        setVisible(true);
        dispose();

        return !isCanceled();
    }

    protected void init(JComponent content) {
        Assert.notNull(content);

        this.content = content;

        initActions();
        initWindowListener();

        this.composed = false;
        this.packed = true;
        // Starting as canceled means a close, Escape or any hide other than an accepted OK makes
        // confirm() return false.
        this.canceled = true;

        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };

        // The mnemonic is the first char of the resolved string, for example "O" gives 79. An
        // empty resource string makes charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(keys[3], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));

        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), keys[2]);
        content.getActionMap().put(keys[2], okAction);
    }

    public void onOKAction() {
        // Going through getContent() lets a subclass that overrides it decide which component is
        // verified.
        JComponent content = getContent();
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };
        cancelAction.putValue(keys[3], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));

        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), keys[4]);
        content.getActionMap().put(keys[4], cancelAction);
    }

    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The close goes through the cancel action so canceled is true before
                // DISPOSE_ON_CLOSE disposes the window.
                cancelAction.actionPerformed(null);
            }
        });
    }

    protected JPanel composeContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        content.setBorder(new ButtomEtchedBorder());

        panel.add(content, keys[1]);
        panel.add(createButtonBar(), keys[0]);

        return panel;
    }

    protected JPanel createButtonBar() {
        // The okAction and cancelAction fields must already be set, which init guarantees before
        // the first show.
        JPanel panel = new JPanel(new MigLayout(keys[5], keys[7], ""));

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        // Gives both buttons one shared width, so labels of different lengths still line up.
        UITools.makeSameWidth(okButton, cancelButton);

        panel.add(okButton, keys[6]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        if (AbstractEvent.flipped) {
            packFlag = !packFlag;
        }
        return panel;
    }

    @Override
    public void setVisible(boolean visible) {
        // Composition happens once, on the first show. setPacked(false) before then keeps a size
        // set by the caller, and later calls or hides never rebuild the pane.
        if (visible && !composed) {
            setContentPane(composeContentPane());
            if (packed) {
                pack();
            }
            setLocationRelativeTo(getOwner());
            composed = true;
        }

        super.setVisible(visible);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    static {
        // Builds the four resource keys and eight layout and action keys once at class load,
        // before any constructor can use them.
        String[] values = new String[8];
        CANCEL_ACTION_MNEMONIC = fromXorChars(toXorChars(""));
        OK_ACTION = fromXorChars(toXorChars(""));
        CANCEL_ACTION = fromXorChars(toXorChars(""));
        OK_ACTION_MNEMONIC = fromXorChars(toXorChars(""));
        values[0] = fromXorChars(toXorChars(""));
        values[1] = fromXorChars(toXorChars(""));
        values[2] = fromXorChars(toXorChars(""));
        values[3] = fromXorChars(toXorChars(""));
        values[4] = fromXorChars(toXorChars(""));
        values[5] = fromXorChars(toXorChars(""));
        values[6] = fromXorChars(toXorChars(""));
        values[7] = fromXorChars(toXorChars(""));
        keys = values;
    }

    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= '{';
        }
        return result;
    }

    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result. toXorChars above alters only one-character input.
     */
    private static String fromXorChars(char[] values) {
        for (int i = 0, n = values.length; n > i; ++i) {
            values[i] ^= i % 5 == 0 ? 14 : i % 5 == 1 ? 82 : i % 5 == 2 ? 106 : i % 5 == 3 ? 72 : 123;
        }
        return new String(values).intern();
    }
}
