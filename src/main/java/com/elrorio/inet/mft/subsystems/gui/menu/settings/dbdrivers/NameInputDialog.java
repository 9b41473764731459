/*
 * Builds a modal dialog with a header message, one labelled text field and OK and Cancel buttons,
 * used to ask for a new driver name. show stores the listener and opens the dialog. The OK and
 * Cancel buttons and the window-close button end in accept or cancel, which forward to that
 * listener. The dialog never closes itself: the listener decides, calling hide to dispose the
 * window.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class NameInputDialog {

    /**
     * Fixed size in pixels, applied in configureDialog before the dialog is centred.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 200);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel inputLabel;
    private final JTextField nameField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Replaced on every show and used as the callback target of accept and cancel.
     */
    private DriverDialogListener listener;

    /**
     * Every component is created first, because initGui places and labels them.
     */
    public NameInputDialog(Component parent) {
        boolean panelFlag = DriverListPanel.skipFlag;
        this.resources = new Resources(strings[9]);
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel();
        this.inputLabel = new JLabel();
        this.nameField = new JTextField();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.initGui();
        if (AbstractEvent.flag) {
            DriverListPanel.skipFlag = !panelFlag;
        }
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks the caller until hide disposes the
     * window, so code after show runs only once the listener has closed it.
     */
    public void show(DriverDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    /**
     * dispose releases the window, but a later show can still display the same dialog again.
     */
    public void hide() {
        this.dialog.dispose();
    }

    public JDialog getDialog() {
        return this.dialog;
    }

    public String getText() {
        return this.nameField.getText();
    }

    public void setText(String text) {
        this.nameField.setText(text);
    }

    public void clearText() {
        this.nameField.setText("");
    }

    /**
     * Requires an earlier show; until then the listener is null.
     */
    protected void accept() {
        this.listener.onAccept(this);
    }

    protected void cancel() {
        this.listener.onCancel(this);
    }

    private void initGui() {
        this.configureDialog();
        this.bindActions();
        this.setTexts();
    }

    private void configureDialog() {
        this.dialog.setContentPane(this.createContentPanel());
        // The window does not close on its own; DialogCloseListener turns the close button into
        // cancel, leaving the decision to the listener.
        this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.dialog.setModal(true);
        this.dialog.setSize(DIALOG_SIZE);
        // Centring depends on the size set just above, so setSize must come first.
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private void bindActions() {
        this.dialog.addWindowListener(new DialogCloseListener(this));
        this.okButton.addActionListener(new AcceptListener(this));
        this.cancelButton.addActionListener(new CancelListener(this));
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ENTER, strings[8],
                this.okButton.getAction());
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[7],
                this.cancelButton.getAction());
        // Takes the clipboard menu controller from Registry and binds it to the name field.
        Registry.getClipboardMenuController().bind(this.nameField);
    }

    private void setTexts() {
        this.dialog.setTitle(this.resources.getString(strings[4]));
        this.messageLabel.setText(this.resources.getString(strings[2]));
        this.inputLabel.setText(this.resources.getString(strings[6]));
        this.okButton.setText(this.resources.getString(strings[0]));
        this.okButton.setMnemonic(this.resources.getChar(strings[5]));

        this.cancelButton.setText(this.resources.getString(strings[1]));
        this.cancelButton.setMnemonic(this.resources.getChar(strings[3]));
        // Gives OK and Cancel a common width.
        UITools.makeSameWidth(this.okButton, this.cancelButton);
    }

    private JComponent createContentPanel() {
        // A BorderLayout with no gaps holds the header, input and button areas.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(this.createHeaderPanel(), strings[14]);
        panel.add(this.createInputPanel(), strings[16]);
        panel.add(this.createButtonPanel(), strings[15]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned with 12-pixel gaps and a white background, with ButtomEtchedBorder setting
        // the header off from the input area.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(this.messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createInputPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[12], strings[10]));
        panel.add(this.inputLabel);
        panel.add(this.nameField, strings[13]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[17], ""));
        panel.add(this.okButton, strings[18]);
        panel.add(this.cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Turns the text into a char array; a single character is XORed with 69 first.
     */
    private static char[] toChars(String theString) {
        char[] codes = theString.toCharArray();
        if (codes.length == 1) {
            codes[0] ^= 69;
        }
        return codes;
    }

    /**
     * XORs each character in place with one of five values, chosen by index modulo 5, and returns
     * an interned String.
     */
    private static String decode(char[] strings) {
        int lnt = strings.length;
        char[] dcrds = strings;
        for (int i = 0; lnt > i; ++i) {
            switch (i % 5) {
                case 0:
                    dcrds[i] = (char)(dcrds[i] ^ 93);
                    continue;
                case 1:
                    dcrds[i] = (char)(dcrds[i] ^ 60);
                    continue;
                case 2:
                    dcrds[i] = (char)(dcrds[i] ^ 92);
                    continue;
                case 3:
                    dcrds[i] = (char)(dcrds[i] ^ 120);
                    continue;
                default:
                    dcrds[i] = (char)(dcrds[i] ^ 69);
                    continue;
            }
        }
        return new String(dcrds).intern();
    }

    /**
     * Static, so it is ready before the constructor reads strings[9] for the resource bundle; all
     * uses index it by position.
     */
    private static final String[] strings= new String[] {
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
        decode(toChars("")),
        decode(toChars(""))
    };

}
