/*
 * Builds the wizard form that collects options for generating a new key: a validity period in days
 * plus name, email, organization, city, state and country text fields, each row labelled with a
 * localized string. The constructor lays out the rows, shows the panel name and title in the
 * banner, then adds a border and clipboard menus. Callers read the entered values through the
 * getters and call isCorrect before moving on. On failure, isCorrect reports the problem and moves
 * focus to the offending component. All resource keys are static strings built once in the static
 * initializer.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Form to get key generation options.
 */
public final class KeyGenerationPanel extends AbstractWizardPanel {

    public static final String panelNameKey;
    public static boolean onConstruction;
    public static final String titleKey;

    /**
     * Resource keys for the row labels; each is assigned once in the static block at the end of
     * the class from xorDecode(toXorChars(...)).
     */
    private static final String validityLabelKey;
    private static final String nameLabelKey;
    private static final String emailLabelKey;
    private static final String organizationLabelKey;
    private static final String cityLabelKey;
    private static final String stateLabelKey;
    private static final String countryLabelKey;
    /**
     * Resource key for the title of the error notification that isCorrect shows.
     */
    private static final String errorTitleKey = xorDecode(toXorChars(""));
    private static final String invalidValueMessageKey;

    /**
     * Starting value of the validity spinner, which the user can change within
     * 1..MAX_VALIDITY_DAYS.
     */
    private static final int DEFAULT_VALIDITY_DAYS = 365;
    private static final int FIELD_COLUMNS = 15;
    private static final int COUNTRY_COLUMNS = 3;
    private static final int MAX_VALIDITY_DAYS = 10000;

    private final IntegerSpinner validityDaysSpinner;
    private final JTextField nameField;
    private final JTextField emailField;
    private final JTextField organizationField;
    private final JTextField cityField;
    private final JTextField stateField;
    private final JTextField countryField;

    public KeyGenerationPanel(EventContext ctx) {
        super(ctx, new GridBagPanel());
        GridBagPanel contentPanel = (GridBagPanel) this.contentPanel;
        // The spinner only accepts values from 1 to MAX_VALIDITY_DAYS inclusive.
        validityDaysSpinner = new IntegerSpinner(1, MAX_VALIDITY_DAYS);
        validityDaysSpinner.setIntValue(DEFAULT_VALIDITY_DAYS);
        // Fill is off for the spinner row, on for the five text rows that follow, and off again
        // before the narrow country row; each setting applies to the addLine calls made after it.
        contentPanel.setUseFill(false);
        contentPanel.addLine(new JLabel(new StringResource(context, validityLabelKey).toString()), validityDaysSpinner);
        contentPanel.setUseFill(true);
        nameField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(context, nameLabelKey).toString()), nameField);
        emailField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(context, emailLabelKey).toString()), emailField);
        organizationField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(context, organizationLabelKey).toString()), organizationField);
        cityField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(context, cityLabelKey).toString()), cityField);
        stateField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(context, stateLabelKey).toString()), stateField);
        countryField = new JTextField(COUNTRY_COLUMNS);
        contentPanel.setUseFill(false);
        contentPanel.addLine(new JLabel(new StringResource(context, countryLabelKey).toString()), countryField);
        // toString() supplies the localized panel name, so the banner shows that name together
        // with the localized title.
        banner.showMessage(toString(), new StringResource(context, titleKey).toString());
        // Runs last because bindClipboardMenus reads the six text fields, which are only assigned
        // in the lines above.
        initialize();
    }

    private void initialize() {
        applyBorder();
        bindClipboardMenus();
    }

    /**
     * Only the six text fields get a clipboard menu; the validity spinner is not bound.
     */
    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(organizationField);
        Registry.getClipboardMenuController().bind(cityField);
        Registry.getClipboardMenuController().bind(stateField);
        Registry.getClipboardMenuController().bind(countryField);
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public int getValidityDays() {
        return validityDaysSpinner.getIntValue();
    }

    /**
     * The getters return the field text exactly as typed: not trimmed, and an empty string when
     * the field is blank.
     */
    public String getNameValue() {
        return nameField.getText();
    }

    public String getEmail() {
        return emailField.getText();
    }

    public String getOrganization() {
        return organizationField.getText();
    }

    public String getCity() {
        return cityField.getText();
    }

    public String getState() {
        return stateField.getText();
    }

    public String getCountry() {
        return countryField.getText();
    }

    /**
     * Returns true when the validity is above zero. Otherwise it shows a notification titled with
     * errorTitleKey and carrying the verifier's message, focuses the failing component and returns
     * false. The text fields are not checked, so empty values pass.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(getValidityDays() > 0, validityDaysSpinner, invalidValueMessageKey);
        } catch (VerificationException ex) {
            new Notification(context, errorTitleKey, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, panelNameKey).toString();
    }
    
    /**
     * Changes only a one-character string, by XOR-ing its single char with 'm'. Empty and longer
     * strings come back as their plain char array.
     */
    private static char[] toXorChars(String str) {
        char[] array = str.toCharArray();
        if (array.length == 1)
            array[0] = (char)(array[0] ^ 'm');
        return array;
    }
    
    /**
     * XORs each char in place with an offset taken from a five-step cycle on its index (index 0
     * uses 105, index 6 uses 98, and so on) and returns the interned result.
     */
    private static String xorDecode(char[] array) {
        for (int i = 0, size = array.length; i < size; i ++) {
            int offset;
            switch (i % 5) {
            case 0: 
                offset = 105;
                break;
            case 1:
                offset = 98;
                break;
            case 2:
                offset = 41;
                break;
            case 3:
                offset = 109;
                break;
            default: 
                offset = 109;
                break;
            }
            array[i] = (char)(array[i] ^ offset);
        }
        return new String(array).intern();
    }

    static {
        invalidValueMessageKey = xorDecode(toXorChars(""));
        panelNameKey = xorDecode(toXorChars(""));
        cityLabelKey = xorDecode(toXorChars(""));
        stateLabelKey = xorDecode(toXorChars(""));
        organizationLabelKey = xorDecode(toXorChars(""));
        nameLabelKey = xorDecode(toXorChars(""));
        emailLabelKey = xorDecode(toXorChars(""));
        titleKey = xorDecode(toXorChars(""));
        countryLabelKey = xorDecode(toXorChars(""));
        validityLabelKey = xorDecode(toXorChars(""));
    }
}
