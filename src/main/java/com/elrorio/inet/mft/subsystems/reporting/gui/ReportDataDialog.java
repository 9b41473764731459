/*
 * A modal dialog that shows formatted report text in a read-only text pane, with Print and Close
 * buttons. The constructor builds the widgets, then lays them out, sets their texts and wires
 * their events. Clicks, window closing and the Escape key go as callbacks to the listener given to
 * show, which decides when to call hide. Because the dialog is modal, show blocks until hide
 * disposes it, so data should be supplied through setData before show is called.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportDataDialog implements ReportDataView {
    
    private final static Dimension SIZE = new Dimension(720,590);

    /**
     * The static encodedStrings array is filled at class load, so it is ready before this instance
     * field reads from it.
     */
    private final Resources resources = new Resources(encodedStrings[4]);
    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton closeButton;
    private final JButton printButton;

    /**
     * Stays null until show is called; every event handler dereferences it, so events are expected
     * only after show.
     */
    private Listener listener;

    /**
     * Constructs a new <code>ReportDataDialog</code>
     */
    public ReportDataDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.dataPane = new JTextPane();
        this.closeButton = new JButton();
        this.printButton = new JButton();
        init();
    }

    private void init() {
        // Layout runs first because setupStrokes casts the content pane that initDialog installs,
        // and initI18n sets the button texts before makeSameWidth measures them.
        initDialog();
        initI18n();
        initListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not dispose it directly; windowClosing sends the close to
        // listener.onCancel, and the listener closes the dialog through hide.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so dialog.setVisible(true) in show blocks the caller until dispose is called.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Placed after setSize so the centering uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0,0));
        contentPane.add(createDataPanel(), encodedStrings[12]);
        contentPane.add(createButtonBar(), encodedStrings[13]);
        return contentPane;
    }

    private Component createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0,0));
        dataPane.setEditable(false);
        dataPanel.add(new JScrollPane(dataPane), encodedStrings[12]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(encodedStrings[2], encodedStrings[3], ""));
        buttonBar.add(printButton);
        buttonBar.add(closeButton, encodedStrings[1]);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    /**
     * Protected, so a subclass can override the Close, Print and window-close handling, which all
     * pass through these methods.
     */
    protected void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    protected void printButtonActionPerformed() {
        listener.onPrint(this);
    }

    /**
     * A window close is treated the same as pressing Close.
     */
    protected void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ReportDataDialog.this.windowClosing();
            }
        });
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                printButtonActionPerformed();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        setupStrokes();
    }

    private void setupStrokes() {
        // Binds Escape on the content pane to the Close button's action, under an input-map key
        // taken from encodedStrings.
        UITools.setupStroke((JComponent)dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                encodedStrings[5],
                closeButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(encodedStrings[8]));
        closeButton.setText(resources.getString(encodedStrings[10]));
        closeButton.setMnemonic(resources.getChar(encodedStrings[9]));
        printButton.setText(resources.getString(encodedStrings[7]));
        printButton.setMnemonic(resources.getChar(encodedStrings[11]));
        UITools.makeSameWidth(closeButton, printButton);
    }

    /**
     * Shows the dialog.
     *
     * @param listener target for dialog events.
     * @precondition listener != null
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        // Stored before setVisible because the modal call blocks, and events raised while the
        // dialog is open need the listener already in place.
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hides the dialog.
     */
    public void hide() {
        // Disposing ends the modal loop, so the blocked show call returns.
        dialog.dispose();
    }

    /**
     * Assigns data for display in the view.
     *
     * @param contentType content type for the data.
     * @param text        the data to display.
     */
    public void setData(String contentType, String text) {
        // The content type is set first because JTextPane changes its editor kit for that type,
        // and setText then parses the text with that kit.
        dataPane.setContentType(contentType);
        dataPane.setText(text);
    }

    /**
     * Returns a view of the data as Printable.
     *
     * @return view of the data.
     * @postcondition (result != null)
     */
    public Printable asPrintable() {
        // Wraps the live text pane, so the output shows whatever data is in the pane when printing
        // runs.
        return new PrintableComponent(dataPane);
    }

    /**
     * Displays a print error to the user.
     *
     * @param exception cause of the print error.
     * @precondition exception != null
     */
    public void showPrintError(Exception exception) {
        ExceptionPresenter.show(dialog.getParent(),
                resources.getString(encodedStrings[6]),
                exception);
    }

    /**
     * Display a format error to the user.
     *
     * @param exception cause of the format error.
     * @param listener target for the format error shown event
     */
    public void showFormatError(Exception exception, Listener listener) {
        ExceptionPresenter.show(dialog.getParent(),
                resources.getString(encodedStrings[0]),
                exception);
        // Uses the listener passed in, not the stored field, and calls it only after the error
        // presenter returns.
        listener.onFormatErrorShown(this);
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toKeyedChars(String data) {
        // Only a one-character string gets an extra XOR with a single constant here. Longer
        // strings pass through unchanged to decodeString.
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)126);
        }
        return chars;
    }

    private static String decodeString(char[] keyedChars) {
        int length = keyedChars.length;
        for (int i = 0; i < length; i++) {
            // Each character is XORed with one of five key values, chosen by its index modulo 5.
            // For example, indexes 0 and 5 use the same key.
            keyedChars[i] = (char)(keyedChars[i] ^ (i % 5 == 0 ? (char)54 : i % 5 == 1 ? (char)41 : i % 5 == 2 ? (char)10: i % 5 == 3 ? 'Z' : (char)126));
        }
        // Interning gives equal decoded strings a single shared instance.
        return new String(keyedChars).intern();
    }

    /**
     * Code elsewhere in this class reads entries by fixed index. Reordering entries would change
     * which resource key or layout constraint each call site receives.
     */
    private static final String[] encodedStrings = {
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars("")),
    };

}
