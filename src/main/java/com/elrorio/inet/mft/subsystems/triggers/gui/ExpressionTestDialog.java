/*
 * Builds a modal Swing dialog that shows a read-only expression and a scrollable set of input
 * panels, one per property, and forwards user actions to a Listener. The constructor creates every
 * component and then calls init, which lays out the content, sets texts from Resources, makes the
 * expression area read-only and wires listeners, in that order. setExpression and setProperties
 * fill the dialog before show. show stores the listener and blocks until hide disposes the window.
 * The submit button, the cancel button, the window close box and the keystroke bindings all turn
 * into onSubmit or onCancel calls, and getValues lets the listener read what was entered.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class ExpressionTestDialog {

    /**
     * This fixed size in pixels is applied in initDialog before the dialog is centred on its
     * parent.
     */
    private static final Dimension SIZE = new Dimension(500, 537);

    /**
     * Static fields are initialised when the class loads, so reading strings here works even
     * though the array is declared further down.
     */
    private final Resources resources = new Resources(strings[21]);

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JPanel propertiesPanel;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Holds one ValuePanel per property, in the order given to setProperties. getValues reads from
     * this list, not from propertiesPanel.
     */
    private final Collection<ValuePanel> elements;

    /**
     * This stays null until show is called, and the button and window handlers dereference it.
     * They therefore rely on show having run first.
     */
    private Listener listener;

    public ExpressionTestDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.expressionLabel = new JLabel();
        this.expressionArea = new JTextArea(2, 20);
        this.propertiesPanel = new JPanel();
        this.submitButton = new JButton();
        this.cancelButton = new JButton();
        this.elements = CollectionTools.newLinkedList();
        init();
    }

    /**
     * The listener is stored before setVisible because setVisible on a modal dialog does not
     * return until the dialog closes, and events arrive in the meantime.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the window releases it and lets the blocked setVisible call in show return.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setExpression(String exp) {
        expressionArea.setText(exp);
    }

    /**
     * Both the panel and the list are cleared first, so a second call replaces the inputs instead
     * of appending to them. Each property yields a panel built from its type and name.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        propertiesPanel.removeAll();
        elements.clear();
        ValuePanel panel;
        for (ObjectProperty property : properties) {
            panel = new ValuePanel(property.getPropertyType(), property.getName());
            panel.addTo(propertiesPanel);
            elements.add(panel);
        }
    }

    /**
     * If two panels share a name, put keeps only the later panel's value.
     */
    public Map<String, Object> getValues() {
        Map<String, Object> values = CollectionTools.newMap();
        for (ValuePanel panel : elements) {
            values.put(panel.getName(), panel.getValue());
        }
        return values;
    }

    /**
     * The dialog is passed as the owner, so the message appears over it.
     */
    public void showTestTrue() {
        MessageDialog.showInformation(dialog, resources.getString(strings[19]), resources.getString(strings[20]));
    }

    public void showTestFalse() {
        MessageDialog.showError(dialog, resources.getString(strings[16]), resources.getString(strings[15]));
    }

    /**
     * Closing the window is treated exactly like pressing cancel. Combined with
     * DO_NOTHING_ON_CLOSE, this leaves the decision to hide the dialog to the listener.
     */
    public void windowClosing() {
        cancelButtonActionPerformed();
    }

    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    public void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * The order matters. initDialog installs the content pane that initStrokes, called from
     * initListeners, binds keys on. initI18n sets the button texts before makeSameWidth compares
     * their sizes.
     */
    private void init() {
        initDialog();
        initI18n();
        initState();
        initListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // The close box does nothing on its own; the window listener routes it to onCancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // getParent returns the owner passed to UITools.createDialog, so the dialog is centred
        // over that component.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initState() {
        expressionArea.setEditable(false);
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExpressionTestDialog.this.windowClosing();
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExpressionTestDialog.this.submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExpressionTestDialog.this.cancelButtonActionPerformed();
            }
        });
        initStrokes();
    }

    /**
     * Three sections are placed under a BorderLayout, each with a region constraint taken from the
     * strings table.
     */
    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        pane.add(createDescriptionPanel(), strings[0]);
        pane.add(createDataPanel(), strings[2]);
        pane.add(createButtonBar(), strings[22]);
        return pane;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createExpressionPanel(), strings[0]);
        propertiesPanel.setLayout(new MigLayout("", strings[3], strings[1]));
        // The property inputs sit in a scroll pane so that any number of them fits inside the
        // fixed dialog size.
        panel.add(new JScrollPane(propertiesPanel), strings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createExpressionPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[12], strings[1]));
        panel.add(expressionLabel, strings[14]);
        panel.add(new JScrollPane(expressionArea), strings[13]);
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[17], ""));
        panel.add(submitButton, strings[18]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initStrokes() {
        // The keys are bound on the content pane, under the given names, to the buttons' actions,
        // so they work wherever focus is inside the dialog.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[24], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[23], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[10]));
        panelDescriptionLabel.setText(resources.getString(strings[6]));
        expressionLabel.setText(resources.getString(strings[8]));
        submitButton.setText(resources.getString(strings[5]));
        submitButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[4]));
        cancelButton.setMnemonic(resources.getChar(strings[9]));
        // This runs after the texts are set so the shared width reflects the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    public interface Listener {
        void onSubmit(ExpressionTestDialog dialog);

        void onCancel(ExpressionTestDialog dialog);
    }

    /**
     * This lookup table, read by index, supplies resource keys and layout constraints. Each entry
     * is built once at class load by passing a literal through toKeyedChars and then
     * decodeStrings.
     */
    private static final String[] strings = new String[]{
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars(""))
    };

    /**
     * Only a one-character input gets an extra XOR with 0x4c, before the positional pass. Any
     * other length is returned unchanged as a char array.
     */
    private static char[] toKeyedChars(String string) {
        char[] characters = string.toCharArray();
        if (characters.length == 1) {
            characters[0] ^= 0x4c;
        }
        return characters;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5. For example,
     * indexes 2 and 7 both use the third key. intern makes equal results share one instance.
     */
    private static String decodeStrings(char[] characters) {
        for (int i = 0, length = characters.length; i < length; i++) {
            characters[i] ^= (i % 5 == 0 ? 'V' : i % 5 == 1 ? '\'' : i % 5 == 2 ? 'e' : i % 5 == 3 ? '?' : 'L');
        }
        return new String(characters).intern();
    }
}
