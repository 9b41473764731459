/*
 * Lets the user enter one constant, as a string, a whole number or a boolean, in a modal dialog
 * and reports the choice through a Listener. The constructor builds the widgets and wires them in
 * a fixed order: layout, texts, default selection, then listeners and keys. show stores the
 * listener and opens the modal dialog, which blocks until it is hidden. Submit, Cancel and the
 * window's close box only call the listener; none of them closes the dialog, so closing it with
 * hide is left to the listener. setConstantType and reset preselect the input kind between uses.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ConstantDialog {

    private final static Dimension SIZE = new Dimension(450, 250);

    /**
     * This instance field can read decodedStrings because that static table is filled when the
     * class is loaded, before any constructor runs.
     */
    private final Resources resources = new Resources(decodedStrings[9]);

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;

    private final JRadioButton stringValueButton;
    private final JTextField stringValueField;

    private final JRadioButton intValueButton;
    private final IntegerSpinner intValueField;

    private final JRadioButton booleanValueButton;
    private final JRadioButton trueValueButton;
    private final JRadioButton falseValueButton;

    private final JButton submitButton;
    private final JButton cancelButton;

    private Listener listener;

    public ConstantDialog(Component parent) {
        dialog = UITools.createDialog(parent);

        panelDescriptionLabel = new JLabel();

        stringValueButton = new JRadioButton();
        stringValueField = new JTextField();

        intValueButton = new JRadioButton();
        // The spinner's limits are the int range passed as longs, and its value is read back as a
        // long on submit.
        intValueField = new IntegerSpinner((long) Integer.MIN_VALUE, (long) Integer.MAX_VALUE, 1L, 0L);

        booleanValueButton = new JRadioButton();
        trueValueButton = new JRadioButton();
        falseValueButton = new JRadioButton();

        submitButton = new JButton();
        cancelButton = new JButton();

        init();
    }

    /**
     * The listener must be stored before setVisible, because on a modal dialog that call blocks
     * and the buttons may fire while it waits.
     */
    public void show(final Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Dispose frees the window's native resources; a later show makes it visible again.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Clears every input and selects the string kind; deselecting the false button is redundant
     * once true is selected in the same ButtonGroup, but harmless.
     */
    public void reset() {
        stringValueField.setText("");
        intValueField.setIntValue(0);
        trueValueButton.setSelected(true);
        falseValueButton.setSelected(false);
        stringValueButton.setSelected(true);

        stringValueField.requestFocus();
    }

    /**
     * The checks are independent ifs, so a class outside the listed types leaves the selection and
     * focus unchanged; for example Double.class matches none of them. Both wrapper and primitive
     * classes are accepted, and byte, short, int and long all map to the whole-number field.
     */
    public void setConstantType(final Class clazz) {
        if (clazz == String.class)  {
            stringValueButton.setSelected(true);
            stringValueField.requestFocus();
        }
        if (clazz == Byte.class || clazz == byte.class ||
                clazz == Short.class || clazz == short.class ||
                clazz == Integer.class || clazz == int.class ||
                clazz == Long.class || clazz == long.class) {
            intValueButton.setSelected(true);
            intValueField.requestFocus();
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            booleanValueButton.setSelected(true);
            trueValueButton.requestFocus();
        }
    }

    /**
     * The outer ButtonGroup keeps at most one kind selected, so exactly one overload of onSubmit
     * is called. The boolean value is simply whether the true button is selected, so false is
     * reported whenever true is not chosen.
     */
    protected void onSubmitButtonActionPerformed() {
        if (stringValueButton.isSelected()) {
            listener.onSubmit(this, stringValueField.getText());
        }
        if (intValueButton.isSelected()) {
            listener.onSubmit(this, intValueField.getLongValue());
        }
        if (booleanValueButton.isSelected()) {
            listener.onSubmit(this, trueValueButton.isSelected());
        }
    }

    /**
     * Used by both the Cancel button and the window's close box, so both reach the same listener
     * callback.
     */
    protected void onCancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * initDialog must run first: it places the widgets in the content pane, and initStrokes later
     * casts and uses that pane.
     */
    private void init() {
        initDialog();
        initI18n();
        initState();
        initListeners();
    }

    private void initState() {
        stringValueButton.setSelected(true);
        trueValueButton.setSelected(true);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // With DO_NOTHING_ON_CLOSE the close box does not hide the window; the window listener
        // sends it to onCancel instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        final JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), decodedStrings[7]);
        contentPane.add(createDataPanel(), decodedStrings[8]);
        contentPane.add(createButtonBar(), decodedStrings[6]);
        return contentPane;
    }

    private JComponent createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private Component createDataPanel() {
        // Each row adds a kind's radio button followed by its editor, and the two boolean choices
        // share the same constraint.
        JPanel dataComponent = new JPanel(new MigLayout(decodedStrings[1], decodedStrings[2], decodedStrings[3]));

        dataComponent.add(stringValueButton);
        dataComponent.add(stringValueField, decodedStrings[5]);

        dataComponent.add(intValueButton);
        dataComponent.add(intValueField, decodedStrings[4]);

        dataComponent.add(booleanValueButton);
        dataComponent.add(trueValueButton, decodedStrings[0]);
        dataComponent.add(falseValueButton, decodedStrings[0]);

        dataComponent.setBorder(UITools.createDataBorder());
        return dataComponent;
    }

    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(decodedStrings[1], decodedStrings[12], ""));
        buttonBar.add(submitButton, decodedStrings[13]);
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void initListeners() {
        // Each kind button is bound through Enabler to the editors it governs.
        Enabler.bind(stringValueButton, stringValueField);
        Enabler.bind(intValueButton, intValueField);
        Enabler.bind(booleanValueButton, trueValueButton, falseValueButton);

        // This group makes the three kinds mutually exclusive, which onSubmitButtonActionPerformed
        // relies on.
        ButtonGroup externalButtonGroup = new ButtonGroup();
        externalButtonGroup.add(stringValueButton);
        externalButtonGroup.add(intValueButton);
        externalButtonGroup.add(booleanValueButton);

        // A separate group keeps true and false exclusive without affecting the kind selection.
        ButtonGroup booleanButtonGroup = new ButtonGroup();
        booleanButtonGroup.add(trueValueButton);
        booleanButtonGroup.add(falseValueButton);

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancelButtonActionPerformed();
            }
        });

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSubmitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelButtonActionPerformed();
            }
        });

        initStrokes();
        // Only the text field gets the shared clipboard menu, since it is the only free-text
        // input.
        Registry.getClipboardMenuController().bind(stringValueField);
    }

    private void initStrokes() {
        final JComponent contentPane = (JComponent) dialog.getContentPane();
        // The Enter and Escape keys are registered on the content pane through UITools with the
        // submit and cancel buttons' actions.
        UITools.setupStroke(contentPane, KeyEvent.VK_ENTER, decodedStrings[10], submitButton.getAction());
        UITools.setupStroke(contentPane, KeyEvent.VK_ESCAPE, decodedStrings[11], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(decodedStrings[17]));
        panelDescriptionLabel.setText(resources.getString(decodedStrings[23]));
        stringValueButton.setText(resources.getString(decodedStrings[22]));
        intValueButton.setText(resources.getString(decodedStrings[16]));
        booleanValueButton.setText(resources.getString(decodedStrings[19]));
        trueValueButton.setText(resources.getString(decodedStrings[24]));
        falseValueButton.setText(resources.getString(decodedStrings[14]));
        submitButton.setText(resources.getString(decodedStrings[21]));
        submitButton.setMnemonic(resources.getChar(decodedStrings[15]));
        cancelButton.setText(resources.getString(decodedStrings[18]));
        cancelButton.setMnemonic(resources.getChar(decodedStrings[20]));

        // Button widths are equalised after the texts are set, because the widths depend on those
        // texts.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    private static char[] toXorChars(String str) {
        // Like the sibling helper, only a one-character input is XORed here; longer ones are
        // returned as plain chars.
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x12;
        return chars;
    }

    /**
     * The array is changed in place, each char XORed with a key chosen by index modulo 5; index 7,
     * for example, gives 7 % 5 = 2 and the third key.
     */
    private static String decrypt(char[] array) {
        char c;
        int i = 0;
        for (int length = array.length; length > i; i++) {
            int cc = i;
            c = (char) array[cc];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 'r';
                    break;
                case 1:
                    key = 'G';
                    break;
                case 2:
                    key = 'i';
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 18;
                    break;
            }

            array[cc] = (char) (c ^ key);
        }
        return new String(array).intern();
    }

    /**
     * Whole-number input is always delivered through the long overload, even when the requested
     * type was byte, short or int.
     */
    public static interface Listener {
        void onSubmit(ConstantDialog dialog, String stringValue);
        void onSubmit(ConstantDialog dialog, long intValue);
        void onSubmit(ConstantDialog dialog, boolean booleanValue);
        void onCancel(ConstantDialog dialog);
    }

    private static final String[] decodedStrings = new String[]{
            decrypt(toXorChars("")),//0
            decrypt(toXorChars("")),//1
            decrypt(toXorChars("")),//2
            decrypt(toXorChars("")),//3
            decrypt(toXorChars("")),//4
            decrypt(toXorChars("")),//5
            decrypt(toXorChars("")),//6
            decrypt(toXorChars("")),//7
            decrypt(toXorChars("")),//8
            decrypt(toXorChars("")),//9
            decrypt(toXorChars("")),//10
            decrypt(toXorChars("")),//11
            decrypt(toXorChars("")),//12
            decrypt(toXorChars("")),//13
            decrypt(toXorChars("")),//14
            decrypt(toXorChars("")),//15
            decrypt(toXorChars("")),//16
            decrypt(toXorChars("")),//17
            decrypt(toXorChars("")),//18
            decrypt(toXorChars("")),//19
            decrypt(toXorChars("")),//20
            decrypt(toXorChars("")),//21
            decrypt(toXorChars("")),//22
            decrypt(toXorChars("")),//23
            decrypt(toXorChars("")),//24
    };
}
