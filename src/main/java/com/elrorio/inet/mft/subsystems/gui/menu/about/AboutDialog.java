package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AboutDialog {

    /**
     * Decoded once when the class loads and read by index. The entries are used as resource keys,
     * as BorderLayout positions and as MigLayout constraints, so changing the order changes which
     * text or constraint each call gets.
     */
    private static final String[] STRINGS = {
            decodeString(toScrambledChars("")),  //  0
            decodeString(toScrambledChars("")),  //  1
            decodeString(toScrambledChars("")),  //  2
            decodeString(toScrambledChars("")),  //  3
            decodeString(toScrambledChars("")),  //  4
            decodeString(toScrambledChars("")),  //  5
            decodeString(toScrambledChars("")),  //  6
            decodeString(toScrambledChars("")),  //  7
            decodeString(toScrambledChars("")),  //  8
            decodeString(toScrambledChars("")),  //  9
            decodeString(toScrambledChars("")),  //  10
            decodeString(toScrambledChars("")),  //  11
            decodeString(toScrambledChars("")),  //  12
            decodeString(toScrambledChars("")),  //  13
            decodeString(toScrambledChars("")),  //  14
            decodeString(toScrambledChars("")),  //  15
            decodeString(toScrambledChars(""))   //  16
    };

    private static final Dimension DIALOG_SIZE = new Dimension(400, 200);
    /**
     * Loaded once per class, so every dialog instance shares the same icon.
     */
    private static final Icon LOGO_ICON =
            new ImageIcon(AboutDialog.class.getResource(decodeString(toScrambledChars(""))), "");

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel logoLabel;
    private final JLabel descriptionLabel;
    private final JLabel versionLabel;
    private final JLabel copyrightLabel;
    private final JButton closeButton;

    /**
     * Null until show runs; notifyClose and onLogoClick dereference it, so both depend on show
     * having been called.
     */
    private AboutDialogListener listener;


    /**
     * The labels and button are created before init because init places them in panels and
     * attaches listeners to them.
     */
    public AboutDialog(Component parent) {
        resources = new Resources(STRINGS[6]);

        dialog = UITools.createDialog(parent);

        logoLabel = new JLabel();
        descriptionLabel = new JLabel();
        versionLabel = new JLabel();
        copyrightLabel = new JLabel();
        closeButton = new JButton();

        init();
    }


    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true)
     * blocks, and the close and click events handled while it is open already need the listener.
     */
    public void show(AboutDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }


    /**
     * The dialog never hides itself, because its close operation is DO_NOTHING_ON_CLOSE, so the
     * listener must call this to end the modal loop.
     */
    public void close() {
        dialog.dispose();
    }


    public void setVersion(String version) {
        // The resource text is formatted with the given version as its argument.
        versionLabel.setText(resources.getString(STRINGS[7], version));
    }


    public void setCopyright(String url) {
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        copyrightLabel.setText(resources.getString(STRINGS[8], year, url));
    }


    /**
     * Both the window close box and the Close button end up here, so the listener handles both in
     * the same way.
     */
    protected void notifyClose() {
        listener.onClose();
    }


    protected void onLogoClick(MouseEvent event) {
        // Only the primary (left) button opens the link; right-clicks and middle-clicks are
        // ignored.
        if (event.getButton() == MouseEvent.BUTTON1) {
            listener.onLinkClicked();
        }
    }


    /**
     * The content pane is built first with empty labels, texts are filled in next, and listeners
     * are attached last.
     */
    private void init() {
        configureDialog();
        initLabels();
        addListeners();
    }


    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window does not close on its own, so a title-bar close only raises windowClosing,
        // which AboutWindowListener forwards to notifyClose.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // The dialog is sized before it is positioned, because centring uses the current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }


    private void initLabels() {
        dialog.setTitle(resources.getString(STRINGS[1]));

        logoLabel.setIcon(LOGO_ICON);

        descriptionLabel.setText(resources.getString(STRINGS[3]));

        closeButton.setText(resources.getString(STRINGS[2]));
        // The mnemonic is a single character read from resources.
        closeButton.setMnemonic(resources.getChar(STRINGS[0]));
    }


    private void addListeners() {
        dialog.addWindowListener(new AboutWindowListener(this));
        closeButton.addActionListener(new CloseButtonListener(this));
        copyrightLabel.addMouseListener(new AboutMouseListener(this));
    }


    private Container createContentPane() {
        // The info panel and the button panel are stacked using the BorderLayout positions held in
        // STRINGS[5] and STRINGS[4].
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createInfoPanel(), STRINGS[5]);
        panel.add(createButtonPanel(), STRINGS[4]);
        return panel;
    }


    private Component createInfoPanel() {
        // The three arguments are MigLayout's layout, column and row constraints, in that order.
        JPanel panel = new JPanel(new MigLayout(STRINGS[14], STRINGS[10], STRINGS[9]));
        panel.add(logoLabel, STRINGS[13]);
        panel.add(descriptionLabel, STRINGS[12]);
        panel.add(versionLabel, STRINGS[12]);
        panel.add(copyrightLabel, STRINGS[11]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }


    private Component createButtonPanel() {
        // No row constraints are given, so the single row uses MigLayout's defaults.
        JPanel panel = new JPanel(new MigLayout(STRINGS[14], STRINGS[15], ""));
        panel.add(closeButton, STRINGS[16]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    /**
     * Only single-character input is changed here, by XOR with 0x72; any other length is returned
     * unchanged before decodeString processes it.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (byte) 0x72;
        }

        return chars;
    }

    /**
     * Each char is XORed in place with a key that repeats every five positions; for example, index
     * 7 gives 7 % 5 = 2 and so key 'C'. The result is interned, so equal decoded strings share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'q';
                    break;
                case 1:
                    key = 'l';
                    break;
                case 2:
                    key = 'C';
                    break;
                case 3:
                    key = 0x1e;
                    break;
                default:
                    key = 'r';
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
