/*
 * First wizard page for a trigger: a name field, an event class combo, a description area, and
 * checkboxes for enabled and for allowing error events. populate copies an existing Trigger into
 * these fields, and the getters read them back. The combo lists registry classes sorted by
 * ClassComparator; changing its selection notifies an error-event listener and a help provider
 * that works with typeLabel. isCorrect stops the wizard from advancing while the name is blank,
 * and allowsPrevious always returns false, so this page offers no way back.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.ClassComparator;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class TriggerInfoStep extends AbstractWizardPanel
{

    // attributes

    public static final String titleKey;
    public static final String descriptionKey;

    private final JLabel titleLabel;
    private final JTextField nameField;
    private final JLabel nameLabel;
    /**
     * Package-visible, as is errorCheck.
     */
    final JComboBox<Class<?>> typeCombo;
    private final JLabel typeLabel;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    final JCheckBox errorCheck;
    private final JCheckBox enabledCheck;

    // constants

    private static final int FIELD_COLUMNS = 30;
    private static final int TEXT_ROWS = 5;
    private static final String[] strings;

    // constructors

    public TriggerInfoStep(EventContext context) {
        // The new JPanel given to the superclass is the contentPanel that layoutComponents later
        // fills.
        super(context, new JPanel());
        titleLabel = new MarkedLabel();
        nameField = new JTextField(FIELD_COLUMNS);
        nameLabel = new JLabel();
        typeCombo = createTypeCombo();
        typeLabel = new JLabel(icon);
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(TEXT_ROWS, FIELD_COLUMNS);
        errorCheck = new JCheckBox();
        enabledCheck = new JCheckBox();
        // Order matters: the layout adds the components, applyTexts sets their labels and the
        // banner, and listeners are bound last, once the combo holds its first selection.
        initUi();
    }

    // public methods

    public void populate(Trigger trigger) {
        nameField.setText(trigger.getName());
        // A non-editable JComboBox keeps its current selection when the class is not among its
        // items.
        typeCombo.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        errorCheck.setSelected(trigger.getAllowErrorEvent());
        enabledCheck.setSelected(trigger.isEnabled());
    }

    // getters

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class<?> getEventClass() {
        // The cast holds because the combo is filled only with Class objects.
        return (Class<?>)typeCombo.getSelectedItem();
    }

    public String getDescriptionText() {
        return descriptionArea.getText();
    }

    public boolean isErrorEventAllowed() {
        return errorCheck.isSelected();
    }

    public boolean isTriggerEnabled() {
        return enabledCheck.isSelected();
    }

    // AbstractWizardPanel implementation

    public String getDescription() {
        return new StringResource(context, descriptionKey).toString();
    }

    @Override
    public boolean allowsPrevious() {
        // Always false.
        return false;
    }

    public boolean isCorrect() {
        // notEmpty throws when the name field is blank; the exception carries the failing
        // component, which gets the focus after the notification is shown.
        try {
            ComponentVerifier.notEmpty(nameField, strings[11]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[12], e.getMessage()).show(this);
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    // private methods

    private JComboBox<Class<?>> createTypeCombo() {
        // Arrays.sort reorders, in place, the array the registry returned.
        Class<?>[] triggerClasses = (Class<?>[])Registry.get(strings[13]);
        Arrays.sort(triggerClasses, new ClassComparator());
        JComboBox<Class<?>> combo = new JComboBox<Class<?>>(triggerClasses);
        combo.setRenderer(new TriggerClassNameCellRenderer());
        // Lets typed keys jump to matching entries, while the renderer sets how each class is
        // shown.
        combo.setKeySelectionManager(new TypeAheadKeySelectionManager(combo));
        return combo;
    }

    private void applyTexts() {
        titleLabel.setText(new StringResource(context, strings[9]).toString());
        nameLabel.setText(new StringResource(context, strings[7]).toString());
        descriptionLabel.setText(new StringResource(context, strings[6]).toString());
        errorCheck.setText(new StringResource(context, strings[8]).toString());
        enabledCheck.setText(new StringResource(context, strings[10]).toString());
        // Uses toString and getDescription, so the banner shows the page title and description
        // keys.
        banner.showMessage(toString(), getDescription());
    }

    private void initUi() {
        layoutComponents();
        applyTexts();
        bindListeners();
    }

    private void bindListeners() {
        // The help provider starts with the current selection, so typeLabel's help matches the
        // first entry before any change event.
        TriggerHelpProvider<Class<?>> helpProvider = new TriggerHelpProvider<Class<?>>(this, typeLabel);
        helpProvider.setHelpClass((Class<?>)typeCombo.getSelectedItem());
        // The error-event listener is given this page and null.
        typeCombo.addItemListener(new ErrorEventSelectionListener(this, null));
        typeCombo.addItemListener(helpProvider);
        // Both text inputs get the shared clipboard menu.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void layoutComponents() {
        JPanel panel = contentPanel;
        panel.setLayout(new MigLayout(strings[3], strings[2]));
        panel.add(titleLabel);
        panel.add(nameField);
        panel.add(nameLabel);
        panel.add(typeCombo, strings[1]);
        panel.add(typeLabel, strings[4]);
        panel.add(descriptionLabel, strings[0]);
        // The vertical scrollbar is always shown, so the area's width does not shift as text
        // grows.
        panel.add(new JScrollPane(descriptionArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        // Both checkboxes default to selected for a new trigger; populate overwrites them when
        // editing.
        enabledCheck.setSelected(true);
        panel.add(enabledCheck, strings[5]);
        errorCheck.setSelected(true);
        panel.add(errorCheck, strings[5]);
    }

    // string decoding

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x4f;
        return chars;
    }

    /**
     * Overwrites the array in place, XOR-ing each char with a key that repeats every five
     * positions, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for(int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Fourteen constants, plus titleKey and descriptionKey, are all assigned here before any
        // instance is created.
        strings = new String[14];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        titleKey = xorDecode(toXorChars(""));
        descriptionKey = xorDecode(toXorChars(""));
        // Class.getResource resolves a name without a leading slash relative to this class's
        // package.
        icon = new ImageIcon(TriggerInfoStep.class.getResource(xorDecode(toXorChars(""))), "");
    }

    // attributes

    private static final Icon icon; 

}
