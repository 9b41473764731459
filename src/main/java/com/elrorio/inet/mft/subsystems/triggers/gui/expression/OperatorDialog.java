/*
 * Shows a modal list of operator strings, lets the user pick one, and reports each choice to a
 * caller-supplied Listener instead of closing itself. setOperators fills the list. show stores the
 * listener and blocks while the modal window is up. The help button, submit button or a
 * double-click report the selected operator, while cancel or the window's close box report a
 * cancel. The window stays open until the listener calls hide, and every component is built once
 * in the constructor.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class OperatorDialog {

    /**
     * Fixed 300 by 300 pixel window size, applied in init before the dialog is centred on its
     * parent.
     */
    private static final Dimension SIZE = new Dimension(300, 300);

    /**
     * The bundle name is read from the static labels table. That table is filled during class
     * initialisation, so it is ready before any instance field runs even though it is declared at
     * the end of the class.
     */
    private final Resources resources = new Resources(labels[17]);
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JList list;
    private final JButton helpButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Assigned only by show. The button, mouse and window handlers call it without a null check,
     * so those events must not arrive before show has run.
     */
    private Listener listener;

    /**
     * Callbacks that hand each user decision to the owner. None of them closes the dialog, so the
     * implementation decides when to call hide.
     */
    public interface Listener {

        void onHelp(OperatorDialog source, String operator);

        void onSubmit(OperatorDialog source, String operator);

        void onCancel(OperatorDialog source);
    }

    /**
     * Builds every component and the whole layout eagerly, so setOperators and show can be called
     * as soon as construction returns.
     */
    public OperatorDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        panelDescriptionLabel = new JLabel();
        list = new JList<>();
        helpButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
    }

    /**
     * The listener is stored before setVisible because the dialog is modal. setVisible does not
     * return until the window is disposed, and the events handled in the meantime already need the
     * listener.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the window also ends the modal wait inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * The model reads the caller's list directly on each getSize and getElementAt call rather than
     * copying it. Selecting index 0 lets help and submit work without a click. With an empty list
     * nothing is selected, and both buttons then do nothing.
     */
    public void setOperators(final List<String> operators) {
        list.setModel(new AbstractListModel() {

            public int getSize() {
                return operators.size();
            }

            public Object getElementAt(int index) {
                return operators.get(index);
            }
        });
        if (!(operators.isEmpty())) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * Returns the empty string instead of null when nothing is selected, which the help and submit
     * handlers test with a length check.
     */
    public String getSelectedOperator() {
        Object object = list.getSelectedValue();
        return object != null ? object.toString() : "";
    }

    /**
     * Help is reported only for a non-empty selection; otherwise the click is ignored without
     * feedback.
     */
    public void helpButtonActionPerformed() {
        String operator = getSelectedOperator();
        if (operator.length() > 0) {
            listener.onHelp(this, operator);
        }
    }

    public void submitButtonActionPerformed() {
        String operator = getSelectedOperator();
        if (operator.length() > 0) {
            listener.onSubmit(this, operator);
        }
    }

    /**
     * Cancel reaches the listener whatever the selection is.
     */
    public void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * The close box is routed to cancel. Because init sets DO_NOTHING_ON_CLOSE, the window stays
     * open until the listener calls hide.
     */
    public void windowClosing() {
        cancelButtonActionPerformed();
    }

    /**
     * A click count of 2 or more counts as a submit. Within one burst of clicks, the third and
     * later clicks each submit again, while single clicks only change the selection.
     */
    public void listMouseClicked(MouseEvent event) {
        if (event.getClickCount() >= 2) {
            submitButtonActionPerformed();
        }
    }

    /**
     * Returns the underlying JDialog, typed only as Component.
     */
    public Component asJDialog() {
        return dialog;
    }

    // Private helpers

    private void init() {
        // Order matters here. The content pane must be installed before setupStrokes casts it to
        // JComponent, and setSize must come before setLocationRelativeTo so centring uses the
        // final size.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initListeners();
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
        // Texts and mnemonics are applied last, and initI18n then equalises the submit and cancel
        // widths, which depends on their texts already being set.
        setupStrokes();
        initI18n();
    }

    /**
     * Three stacked parts (description, list, button bar) placed in BorderLayout regions whose
     * names come from the labels table.
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), labels[2]);
        contentPane.add(createDataPanel(), labels[0]);
        contentPane.add(createButtonBar(), labels[1]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel horizontal and vertical gaps on a white background, set
        // apart from the list by a ButtomEtchedBorder.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The scroll pane keeps a long operator list usable inside the fixed 300 by 300 window.
        panel.add(new JScrollPane(list), labels[0]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // MigLayout layout and column constraints come from the labels table. Help and submit get
        // component constraints from it, while cancel is added with none.
        JPanel panel = new JPanel(new MigLayout(labels[16], labels[15], ""));
        panel.add(helpButton, labels[13]);
        panel.add(submitButton, labels[14]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                OperatorDialog.this.windowClosing();
            }
        });
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                OperatorDialog.this.listMouseClicked(e);
            }
        });
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                helpButtonActionPerformed();
            }
        });
        submitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                OperatorDialog.this.submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                OperatorDialog.this.cancelButtonActionPerformed();
            }
        });
    }

    private void setupStrokes() {
        // Both strokes are registered on the content pane through UITools, VK_ENTER with the
        // submit button's action and VK_ESCAPE with the cancel button's, each under a name from
        // the labels table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[4], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[3], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(labels[12]));
        panelDescriptionLabel.setText(resources.getString(labels[6]));
        helpButton.setText(resources.getString(labels[10]));
        helpButton.setMnemonic(resources.getChar(labels[8]));
        submitButton.setText(resources.getString(labels[5]));
        submitButton.setMnemonic(resources.getChar(labels[9]));
        cancelButton.setText(resources.getString(labels[7]));
        cancelButton.setMnemonic(resources.getChar(labels[11]));
        // Only submit and cancel are equalised; the help button keeps its own width.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Each entry is produced once at class load by passing a string through toXorChars and then
     * decodeString, and the indexes used throughout the class refer to positions here.
     */
    private static final String[] labels = {
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Returns the characters of s unchanged, except that a one-character string has its single
     * character XORed with 29. Empty and longer strings pass through as they are.
     */
    private static char[] toXorChars(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) {
            chs[0] ^= 29;
        }
        return chs;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, cycling through 73,
     * 82, 45, 43 and 29, then interns the result. Position 6, for example, uses 82 because 6 mod 5
     * is 1. A one-character input is XORed twice, with 29 in toXorChars and with 73 here.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0, dataSize = chs.length; i < dataSize; ++i) {
            chs[i] ^= i % 5 == 0 ? 73 : (
                    i % 5 == 1 ? 82 : (
                            i % 5 == 2 ? 45 : (
                                    i % 5 == 3 ? 43 : 29)));
        }
        return new String(chs).intern();
    }
}
