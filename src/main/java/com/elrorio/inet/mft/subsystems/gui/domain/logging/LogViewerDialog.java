/*
 * Builds a fixed-size modal dialog with a read-only text pane above a row of print, save and close
 * buttons, and routes the buttons to a LogPrintListener presenter. The whole UI is built in the
 * constructor. setLogText fills the pane, and show stores the presenter and makes the dialog
 * visible, which blocks the caller until the dialog is hidden or disposed. print hands the
 * presenter a PrintableComponent over the text pane, while save and close pass the dialog itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class LogViewerDialog {

    /**
     * Fixed size applied in configureDialog, so the dialog is not packed to fit its content.
     */
    private static final Dimension dialogSize = new Dimension(720, 590);

    private final Resources resources;

    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton printButton;
    private final JButton saveButton;
    private final JButton closeButton;

    /**
     * Set only by show. The handlers rely on it, and this holds because the buttons can only be
     * pressed while the dialog opened by show is up.
     */
    private LogPrintListener presenter;

    public LogViewerDialog(Component parent) {
        this.resources = new Resources(resourceKeys[0]);
        this.dialog = UITools.createDialog(parent);
        this.textPane = new JTextPane();
        this.printButton = new JButton();
        this.saveButton = new JButton();
        this.closeButton = new JButton();

        initialize();
    }

    public void show(LogPrintListener presenter) {
        Assert.notNull(presenter);

        // Stored before setVisible, because setVisible blocks for a modal dialog and every button
        // callback arrives before it returns.
        this.presenter = presenter;

        dialog.setVisible(true);
    }

    public void disposeDialog() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setLogText(String logText) {
        textPane.setText(logText);
    }

    protected void print() {
        // The presenter gets the text pane wrapped as a Printable, not the raw text.
        presenter.onPrint(new PrintableComponent(textPane));
    }

    protected void save() {
        presenter.onAttach(this);
    }

    protected void close() {
        presenter.onDetach(this);
    }

    private void initialize() {
        configureTextPane();
        configureDialog();
        bindListeners();
        applyLabels();
    }

    private void configureTextPane() {
        textPane.setContentType(resourceKeys[10]);
        textPane.setEditable(false);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window's close control does nothing on its own. The window listener added in
        // bindListeners receives the close attempt.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize because centering uses the current size. It centers the dialog over
        // the owner it was created with.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        printButton.addActionListener(new PrintButtonListener(this));
        saveButton.addActionListener(new SaveButtonListener(this));
        closeButton.addActionListener(new ViewActionListener(this));
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(resourceKeys[3]));
        printButton.setText(resources.getString(resourceKeys[7]));
        printButton.setMnemonic(resources.getChar(resourceKeys[5]));
        saveButton.setText(resources.getString(resourceKeys[4]));
        saveButton.setMnemonic(resources.getChar(resourceKeys[2]));
        // Evened out only after both texts are set, since a button's preferred width follows its
        // text.
        UITools.makeSameWidth(printButton, saveButton);
        closeButton.setText(resources.getString(resourceKeys[6]));
        closeButton.setMnemonic(resources.getChar(resourceKeys[1]));
    }

    private JComponent buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The text panel and the button panel each take a BorderLayout position from resourceKeys.
        // Both gaps are zero, so the borders alone space them.
        contentPanel.add(buildTextPanel(), resourceKeys[8]);
        contentPanel.add(buildButtonPanel(), resourceKeys[9]);
        return contentPanel;
    }

    private JPanel buildTextPanel() {
        JPanel textPanel = new JPanel(new BorderLayout(0, 0));
        textPanel.add(new JScrollPane(textPane), resourceKeys[8]);
        textPanel.setBorder(UITools.createDataBorder());
        return textPanel;
    }

    private JPanel buildButtonPanel() {
        // Print and save share one component constraint and close has another. The row constraint
        // is left empty.
        JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[12], resourceKeys[11], ""));
        buttonPanel.add(printButton, resourceKeys[14]);
        buttonPanel.add(saveButton, resourceKeys[14]);
        buttonPanel.add(closeButton, resourceKeys[13]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private static final String[] resourceKeys = {"", "", "", "", "", "", "", "", "", "", "",
                                                  "", "", "", ""};

}
