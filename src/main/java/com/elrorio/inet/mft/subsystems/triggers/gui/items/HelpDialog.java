/*
 * Provides a modal help window whose body is a read-only JTextPane. Subclasses produce help text
 * in createHelp. createHtmlHelp then rewrites the bold, code and newline patterns into markup,
 * adds a style prefix built from getFont, and the result is shown. The constructor builds
 * resources, dialog and text pane, then init sets up layout, size, window and Escape handling and
 * finally calls initI18n, so subclass overrides of initI18n run before the subclass constructor
 * body. The close button, Escape and the window's close box only notify the Listener given to
 * showHelp; the dialog stays open until hide is called.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public abstract class HelpDialog<T extends HelpProvider> {
    /**
     * These three are regular expressions, because createHtmlHelp passes them to replaceAll.
     */
    protected static final String NEW_LINE_PATTERN;
    protected static final String BOLD_PATTERN;
    protected static final String CODE_PATTERN;
    /**
     * A fixed 600 by 400 pixel size, applied before the dialog is centred on its parent.
     */
    protected static final Dimension SIZE;
    protected final Resources resources;
    protected final JDialog dialog;
    /**
     * The Close button and the Escape binding share this one action.
     */
    protected final HelpDialog<T>.CloseAction closeAction;
    private final JTextPane content;
    /**
     * Replaced on every showHelp call. It is null until the first call, and closing does nothing
     * while it is null.
     */
    private HelpDialog.Listener listener;
    private static final String[] strings;

    public HelpDialog(Component parent) {
        // Fields are assigned before init runs, because initI18n reads resources and init uses
        // dialog and content.
        this.resources = new Resources(strings[4]);
        this.dialog = UITools.createDialog(parent);
        this.closeAction = new HelpDialog.CloseAction();
        this.content = new JTextPane();
        // The content type is set before any setText, so later text is read in that type.
        this.content.setContentType(strings[5]);
        this.init();
    }

    public final void showHelp(T provider, HelpDialog.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        this.content.setText(this.createHtmlHelp(provider));
        // The dialog is modal, so setVisible(true) blocks until it is hidden. showHelp therefore
        // returns only after hide runs, usually from the listener's onClose.
        this.dialog.setVisible(true);
    }

    public final void hide() {
        this.dialog.setVisible(false);
        // dispose frees the window's native resources. A later showHelp can still show it again,
        // because setVisible(true) recreates them.
        this.dialog.dispose();
    }

    protected void closeActionPerformed() {
        if (this.listener != null) {
            this.listener.onClose(this);
        }

    }

    /**
     * The close box goes through the same path as the Close button. Subclasses may override either
     * step.
     */
    protected void windowClosingPerformed() {
        this.closeActionPerformed();
    }

    /**
     * The default null adds no font styling, because fontToCss returns an empty string for null.
     */
    protected Font getFont() {
        return null;
    }

    protected abstract String createHelp(T provider);

    private String createHtmlHelp(T provider) {
        // replaceAll treats the patterns as regexes and the replacements as templates, where $ and
        // \ have special meaning. The output of the bold step is also seen by the code and newline
        // patterns.
        String help = this.createHelp(provider).replaceAll(BOLD_PATTERN, strings[11]).replaceAll(CODE_PATTERN, strings[8]).replaceAll(NEW_LINE_PATTERN, strings[13]);
        StringBuilder result = new StringBuilder();
        result.append(strings[12]);
        // Empty when getFont returns null.
        result.append(this.fontToCss(this.getFont()));
        result.append(strings[9]).append(help).append(strings[10]);
        return result.toString();
    }

    protected void initI18n() {
        this.closeAction.setText(this.resources.getString(strings[3]));
        this.closeAction.setMnemonic(this.resources.getChar(strings[2]));
    }

    private void init() {
        this.content.setEditable(false);
        this.content.setBorder(UITools.createRecommendedBorder());
        this.dialog.setContentPane(this.createContentPane(this.content));
        // DO_NOTHING_ON_CLOSE stops the close box from hiding the dialog itself; the windowClosing
        // handler passes the request to the listener instead.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.dialog.setModal(true);
        this.dialog.setSize(SIZE);
        // This follows setSize, so centring uses the final dimensions.
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
        this.initListeners();
        // initI18n is overridable and runs from the constructor, so an override may use only
        // base-class fields, never fields declared in the subclass.
        this.initI18n();
    }

    private Container createContentPane(JTextPane component) {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(this.createDataPanel(component), strings[1]);
        mainPanel.add(this.createButtonsBar(), strings[0]);
        return mainPanel;
    }

    private Component createDataPanel(Component component) {
        JPanel panel = new JPanel(new MigLayout(strings[7]));
        // The text pane sits in a scroll pane, so long help scrolls inside the fixed-size dialog.
        JScrollPane textField = new JScrollPane(component);
        panel.add(textField, strings[6]);
        return panel;
    }

    private JPanel createButtonsBar() {
        JPanel panel = new JPanel(new MigLayout(strings[16]));
        panel.add(new JButton(this.closeAction), strings[15]);
        return panel;
    }

    private void initListeners() {
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                HelpDialog.this.windowClosingPerformed();
            }
        });
        this.initStrokes();
    }

    private void initStrokes() {
        JComponent rootPane = (JComponent)this.dialog.getContentPane();
        // Binds Escape on the content pane to closeAction, under the action key strings[14].
        UITools.setupStroke(rootPane, KeyEvent.VK_ESCAPE, strings[14], this.closeAction);
    }

    /**
     * Builds a style fragment: the family, then the point size, then a bold part and an italic
     * part only when the font has those styles. A plain 12-point font gives family plus size 12
     * and nothing more.
     */
    private String fontToCss(Font font) {
        StringBuilder style = new StringBuilder();
        if (font != null) {
            style.append(strings[19]).append(font.getFamily()).append(strings[17]);
            style.append(strings[22]).append(font.getSize()).append(strings[21]);
            if (font.isBold()) {
                style.append(strings[20]);
            }

            if (font.isItalic()) {
                style.append(strings[18]);
            }
        }

        return style.toString();
    }

    static {
        String[] decoded = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};
        strings = decoded;
        BOLD_PATTERN = decodeString(toCharBuffer(""));
        CODE_PATTERN = decodeString(toCharBuffer(""));
        NEW_LINE_PATTERN = decodeString(toCharBuffer(""));
        SIZE = new Dimension(600, 400);
    }

    // Single-character constants get an extra XOR before the main decoding pass.
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * This is an inner class, so actionPerformed can reach the enclosing dialog's
     * closeActionPerformed.
     */
    private class CloseAction extends AbstractAction {
        private static final String[] actionStrings;

        public void actionPerformed(ActionEvent e) {
            HelpDialog.this.closeActionPerformed();
        }

        public void setText(String text) {
            this.putValue(actionStrings[0], text);
        }

        public void setMnemonic(char c) {
            // The char is boxed as an Integer, because Action property values are Objects.
            this.putValue(actionStrings[1], Integer.valueOf(c));
        }

        static {
            String[] decoded = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};
            actionStrings = decoded;
        }

        // Single-character constants get an extra XOR before the main decoding pass.
        private static char[] toCharBuffer(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x7f;
            }
            return chars;
        }

        // Reverses the XOR scrambling applied to the string constants.
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Listener {
        /**
         * Called on every close request from the button, Escape or the close box. The
         * implementation decides whether to call hide.
         */
        void onClose(HelpDialog dialog);
    }
}
