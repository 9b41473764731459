package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that edits one action's parameters. It stacks every ActionItem's component in a
 * CardLayout and shows only the card for the selected action class. Button presses and the window
 * close box are forwarded to a Listener set by show. Clicking Add Variable or Add Function first
 * moves focus to the button, and that focus change records the previously focused text field as
 * the place where inserted text will go. The widgets are built in the constructor, so reset,
 * selectPresenter and show are expected to be called afterwards in that order.
 */
public class EditActionDialog {

    /**
     * Card order follows this array, and the first item is the default selection.
     */
    private final ActionItem[] items;
    private final Resources resources;

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JPanel actionPanel;

    private final JButton addVariableButton;
    private final JButton addFunctionButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show; the button handlers below call it directly, so they assume show has run.
     */
    private Listener listener;

    /**
     * Starts as items[0], so the items array must be non-empty; selectPresenter later replaces it.
     */
    private ActionItem currentItem;
    private static final Dimension SIZE;
    /**
     * Destination for text from the variable and function pickers. It is swapped on each
     * add-button focus gain and starts as a no-op, so nothing is inserted before a text field has
     * had focus.
     */
    private StringCallback variableField;
    /**
     * Built once at class initialization. Entries serve as the resource-bundle name, resource
     * keys, BorderLayout and MigLayout constraints, and key-binding names, as used below.
     */
    private static final String[] strings = {decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))};

    public EditActionDialog(Component parent, ActionItem[] items) {
        Assert.notNull(items);
        this.items = items;
        this.resources = new Resources(strings[9]);

        this.dialog = UITools.createDialog(parent);

        this.panelDescriptionLabel = new JLabel();
        this.actionPanel = new JPanel(new CardLayout());

        this.addVariableButton = new JButton();
        this.addFunctionButton = new JButton();
        this.submitButton = new JButton();
        this.cancelButton = new JButton();

        this.variableField = new NoOpStringCallback();

        // Runs after every widget field is assigned, because init lays them all out.
        init();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        // Blocks until hide disposes the dialog, because the dialog is made modal in init.
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public void setVariable(String variable) {
        variableField.accept(variable);
    }

    /**
     * Passes the id to every presenter, not only the selected one, so no card keeps data from an
     * earlier session.
     */
    public void reset(String id) {
        for (ActionItem item : items) {
            item.getPresenter().reset(id);
        }
    }

    public ActionPresenter selectPresenter(Class actionClass) {
        // The item's toString is the card name, the same key used when the card was added in
        // initActionPanel.
        currentItem = Algorithms.find(items, new ActionItem.Supports(actionClass));
        ((CardLayout)actionPanel.getLayout()).show(actionPanel, currentItem.toString());
        return currentItem.getPresenter();
    }

    public ActionPresenter getPresenter() {
        return currentItem.getPresenter();
    }

    /**
     * Reached from the window listener; the close box does nothing by itself, so it is routed
     * through the same cancel path as the Cancel button.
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

    public void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    public void addFunctionButtonActionPerformed() {
        listener.onAddFunction(this);
    }

    /**
     * The opposite component is the one that just lost focus. For example, if the user is typing
     * in a text field and clicks Add Variable, that field becomes the insertion target. If focus
     * came from anything else, inserted text is dropped.
     */
    public void addButtonFocusGained(FocusEvent e) {
        Component opposite = e.getOppositeComponent();
        variableField = (opposite instanceof JTextComponent)? new TextComponentInserter((JTextComponent)opposite) : new NoOpStringCallback();
    }   

    /**
     * The action panel is filled before the content pane that contains it is built. The close
     * operation is set to do nothing so closing goes through windowClosing. The size is set before
     * centering so the final size is used. Key strokes are set up after the content pane exists,
     * because they attach to it.
     */
    private void init() {
        initActionPanel();

        initListeners();

        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());

        setupStrokes();
        initI18n();
    }

    private void initActionPanel() {
        actionPanel.setBorder(null);
        for (ActionItem item : items) {
            actionPanel.add(item.getComponent(), item.toString());
        }
        // Gives getPresenter a valid item even before selectPresenter is called.
        currentItem = items[0];
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                EditActionDialog.this.windowClosing();
            }
        });
        // Both add buttons share one focus handler, so either one records the field that was
        // focused before it.
        addVariableButton.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                EditActionDialog.this.addButtonFocusGained(e);
            }
      
        });
        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditActionDialog.this.addVariableButtonActionPerformed();
            }
        });
        addFunctionButton.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                EditActionDialog.this.addButtonFocusGained(e);
            }

        });
        addFunctionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditActionDialog.this.addFunctionButtonActionPerformed();
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditActionDialog.this.submitButtonActionPerformed();
            }
        });        

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditActionDialog.this.cancelButtonActionPerformed();
            }
        });        
    }

    /**
     * Header, data area and button bar go into three BorderLayout regions named by strings[5],
     * strings[4] and strings[6].
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createDescriptionPanel(), strings[5]);
        panel.add(createDataPanel(), strings[4]);

        panel.add(createButtonBar(), strings[6]);

        return panel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned with 12-pixel horizontal and vertical gaps on a white background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[0], strings[2]));
        panel.add(actionPanel, strings[3]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // The add buttons come first, and strings[12] gives the submit button its placement in the
        // same MigLayout row.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[11], ""));
        panel.add(addVariableButton, strings[10]);
        panel.add(addFunctionButton);
        panel.add(submitButton, strings[12]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupStrokes() {
        // Binds Enter to submit and Escape to cancel on the content pane, under the names
        // strings[8] and strings[7].
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[8], submitButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[7], cancelButton.getAction());
    }

    /**
     * Labels and mnemonics come from the resource bundle; mnemonics are read as single characters
     * with getChar.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[19]));

        panelDescriptionLabel.setText(resources.getString(strings[17]));        
        
        addVariableButton.setText(resources.getString(strings[21]));
        addVariableButton.setMnemonic(resources.getChar(strings[22]));

        addFunctionButton.setText(resources.getString(strings[16]));
        addFunctionButton.setMnemonic(resources.getChar(strings[20]));

        submitButton.setText(resources.getString(strings[18]));
        submitButton.setMnemonic(resources.getChar(strings[15]));

        cancelButton.setText(resources.getString(strings[13]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));

        // Runs after the texts are set, so the shared width fits the longer of the two labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // First pass of unmasking a string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Second pass of unmasking: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implemented by EditActionController; each method receives this dialog so the handler can
     * read its presenter or hide it.
     */
    public interface Listener {

        public void onSubmit(EditActionDialog dialog);

        public void onCancel(EditActionDialog dialog);

        public void onAddVariable(EditActionDialog dialog);

        public void onAddFunction(EditActionDialog dialog);

    }

    static {
        // Fixed initial size of 550×450 pixels, applied in init before the dialog is centered on
        // its parent.
        SIZE = new Dimension(550, 450);
    }
}
