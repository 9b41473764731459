/*
 * Shows a modal, read-only text pane whose body is a template from the dialog's own message
 * bundle, with three tokens replaced by strings from the caller's Resources. show stores the
 * listener, fills the text and opens the dialog; because the dialog is modal, setVisible blocks
 * until the dialog is hidden. The close button and the window-closing path both reach confirm,
 * which only calls the listener's onAccept, so hiding the dialog is left to the listener, which
 * can call close. showError does not open this dialog: it shows a message box and then reports
 * onCancel.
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

import net.miginfocom.swing.MigLayout;

public class TriggerDialog
{
    private static final String contentType = toString(toCharArray(""));
    /**
     * Fixed size, applied in configureDialog before the dialog is centred.
     */
    private static final Dimension dialogSize = new Dimension(720, 590);
    private static final String tokenOne = toString(toCharArray(""));
    private static final String tokenTwo = toString(toCharArray(""));
    private static final String tokenThree = toString(toCharArray(""));
    /**
     * The dialog's own bundle, loaded in the constructor and used for the title, button text,
     * mnemonic, body template and error texts.
     */
    private final Resources messages;
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton closeButton;
    /**
     * Set by show; confirm uses it without a check, so confirm before show throws a
     * NullPointerException.
     */
    private TriggerDialogListener2 listener;
    private static final String stringTable[] = {
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray("")),
                    toString(toCharArray("")), toString(toCharArray(""))
    };

    /**
     * textPane and closeButton are created before initialize, because the panel builders and the
     * listener setup use them.
     */
    public TriggerDialog(Component parent)
    {
        messages = new Resources(stringTable[12]);
        dialog = UITools.createDialog(parent);
        textPane = new JTextPane();
        closeButton = new JButton();
        initialize();
    }

    /**
     * The text is rebuilt on every call, so a second show with different resources shows new
     * values.
     */
    public void show(TriggerDialogListener2 listener, Resources resources)
    {
        Assert.notNull(listener);
        this.listener = listener;
        String text = buildText(resources);
        textPane.setText(text);
        dialog.setVisible(true);
    }

    /**
     * The message box is centred on the dialog's parent; onCancel goes to the listener passed in
     * here, not to the stored one.
     */
    public void showError(TriggerDialogListener2 listener)
    {
        JOptionPane.showMessageDialog(dialog.getParent(), messages.getString(stringTable[9]), messages.getString(stringTable[10]), JOptionPane.ERROR_MESSAGE);
        listener.onCancel(this);
    }

    /**
     * Hiding before disposing ends a modal show that is still blocking.
     */
    public void close()
    {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * configureDialog must run before installEscapeKey, because the key binding is installed on
     * the content pane that configureDialog creates.
     */
    private void initialize()
    {
        configureDialog();
        attachListeners();
        applyLabels();
    }

    private void configureDialog()
    {
        dialog.setContentPane(createContentPane());
        // The window's own close button does nothing by itself, so closing is left to the window
        // listener added in attachListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // The size is set before centring, so the position is computed from the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane()
    {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createTextPanel(), stringTable[7]);
        panel.add(createButtonPanel(), stringTable[11]);
        return panel;
    }

    private Component createTextPanel()
    {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The pane is read-only; its content type comes from the contentType constant.
        textPane.setContentType(contentType);
        textPane.setEditable(false);
        panel.add(new JScrollPane(textPane), stringTable[7]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel()
    {
        // Layout, column and row constraints come from the string table; the row constraint is
        // empty.
        JPanel panel = new JPanel(new MigLayout(stringTable[13], stringTable[15], ""));
        panel.add(closeButton, stringTable[14]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void attachListeners()
    {
        dialog.addWindowListener(new PanelWindowAdapter(this));
        closeButton.addActionListener(new DialogButtonListener(this));
        installEscapeKey();
    }

    /**
     * String.replace swaps every occurrence of each token, so a token used twice in the template
     * gets the same value both times. resources must be non-null here, or the call throws a
     * NullPointerException.
     */
    private String buildText(Resources resources)
    {
        return messages.getString(stringTable[4]).replace(tokenOne, resources.getString(stringTable[6])).replace(tokenTwo, resources.getString(stringTable[3])).replace(tokenThree, resources.getString(stringTable[5]));
    }

    /**
     * Only notifies the listener; the dialog stays visible until close is called.
     */
    protected void confirm()
    {
        listener.onAccept(this);
    }

    /**
     * Lets closing the window behave exactly like pressing the close button.
     */
    protected void onWindowClosing()
    {
        confirm();
    }

    private void installEscapeKey()
    {
        // Binds Escape on the content pane to the close button's Action under a key name from the
        // string table.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, stringTable[8], closeButton.getAction());
    }

    private void applyLabels()
    {
        dialog.setTitle(messages.getString(stringTable[0]));
        closeButton.setText(messages.getString(stringTable[1]));
        // The mnemonic character comes from the bundle through getChar.
        closeButton.setMnemonic(messages.getChar(stringTable[2]));
    }

    private static char[] toCharArray(String source)
    {

        char chars[] = source.toCharArray();
        // Only one-character input is changed, by XOR with 0x12.
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x12);

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String toString(char source[])
    {
        // The array passed in is overwritten in place, and the result is interned.
        for(int ci = 0; ci < source.length; ci++)
        {
            int off;
            switch(ci % 5)
            {
                case 0:
                    off = 17;
                    break;

                case 1:
                    off = 100;
                    break;

                case 2:
                    off = 23;
                    break;

                case 3:
                    off = 98;
                    break;

                default:
                    off = 18;
                    break;
            }
            source[ci] = (char)(source[ci] ^ off);
        }

        return (new String(source)).intern();
    }

}
