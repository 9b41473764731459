/*
 * Edits a password policy in a Swing form: four optional numeric limits, each a check box paired
 * with a spinner, plus six check boxes for the first-login reset and the character-class rules.
 * The constructor creates every control, places them in two bordered groups inside a scroll pane,
 * sets their texts from a resource bundle, pairs each limit's check box with its spinner and then
 * fills the form from the given descriptor. loadDescriptor copies a PasswordServiceDescriptor into
 * the controls, and buildDescriptor turns the controls back into a new one. The maximum age is
 * shown in days but stored in the descriptor in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

class PasswordOptionsPanel extends ContextPanel {

    /**
     * A spinner shows these values when its limit is off or the descriptor leaves it null; they
     * are also each spinner's starting value.
     */
    private static final int MIN_LENGTH_DEFAULT = 8;
    private static final int MAX_AGE_DEFAULT = 90;
    private static final int EXPIRY_DAYS_DEFAULT = 10;
    private static final int HISTORY_DEFAULT = 3;
    /**
     * Equals 86 400 000. The 1000L makes the arithmetic long, which buildDescriptor needs: 90 days
     * becomes 7 776 000 000 ms, more than an int can hold.
     */
    private static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;

    private final Resources resources;
    private final TitledBorder passwordBorder;
    private final JCheckBox minLengthCheck;
    private final IntegerSpinner minLengthSpinner;
    private final JLabel minLengthLabel;
    private final JCheckBox maxAgeCheck;
    private final IntegerSpinner maxAgeSpinner;
    private final JLabel maxAgeLabel;
    private final JCheckBox expirationCheck;
    private final IntegerSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JCheckBox historyCheck;
    private final IntegerSpinner historySpinner;
    private final JLabel historyLabel;
    private final JCheckBox resetOnFirstLoginCheck;

    private final TitledBorder complexityBorder;
    private final JCheckBox uppercaseCheck;
    private final JCheckBox lowercaseCheck;
    private final JCheckBox numericCheck;
    private final JCheckBox nonAlphaNumericCheck;
    private final JCheckBox loginDeniedCheck;

    /**
     * Decoded once when the class loads. The indices used below give each entry its role:
     * MigLayout constraints (1 to 4, 22 and 24), per-component add constraints (5 and 23),
     * resource keys for titles and texts (0 and 6 to 21) and the resource bundle name (25).
     */
    private static final String[] labels = { decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
                                                    decodeStrings(toXorChars(""))
                                                    };

    /**
     * Every field is assigned before initialize() because the layout and label steps read them.
     * loadDescriptor runs last, so the descriptor's values replace the defaults that setDefaults
     * has just applied.
     */
    public PasswordOptionsPanel(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        boolean restore = PasswordPanel2.toggle;

        // Every getString call in applyLabels and toString reads this bundle, so it must exist
        // before initialize() runs.
        resources = new Resources(labels[25]);

        passwordBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        minLengthCheck = new JCheckBox();
        minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, MIN_LENGTH_DEFAULT);
        minLengthLabel = new JLabel();
        maxAgeCheck = new JCheckBox();
        maxAgeSpinner = new IntegerSpinner(1L, 999L, 1L, MAX_AGE_DEFAULT);
        maxAgeLabel = new JLabel();
        expirationCheck = new JCheckBox();
        expirationSpinner = new IntegerSpinner(1L, 100L, 1L, EXPIRY_DAYS_DEFAULT);
        expirationLabel = new JLabel();
        historyCheck = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, HISTORY_DEFAULT);
        historyLabel = new JLabel();
        resetOnFirstLoginCheck = new JCheckBox();
        complexityBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        uppercaseCheck = new JCheckBox();
        lowercaseCheck = new JCheckBox();
        numericCheck = new JCheckBox();
        nonAlphaNumericCheck = new JCheckBox();
        loginDeniedCheck = new JCheckBox();

        initialize();
        loadDescriptor(descriptor);
        if (restore) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Runs once, from the constructor: the layout manager, then the component tree, the texts, the
     * check box and spinner pairs and finally the default spinner values.
     */
    private void initialize() {
        setupLayout();
        buildPanel();
        applyLabels();
        bindEnablers();
        setDefaults();
    }

    private void setupLayout() {
        setLayout(new BorderLayout(0, 0));
    }

    private void buildPanel() {
        // The outer panel holds the length group and the complexity group. The JScrollPane lets
        // the form scroll when the tab is smaller than its content.
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[4], labels[3]));
        panel.setBorder(UITools.createRecommendedBorder());
        panel.add(createLengthPanel());
        panel.add(createComplexityPanel());
        add(new JScrollPane(panel), labels[5]);
    }

    private void applyLabels() {
        // The titles go onto the TitledBorder objects kept in fields. The group panels have
        // already wrapped these objects in compound borders, so setting the title after the panels
        // are built still changes what is shown.
        passwordBorder.setTitle(resources.getString(labels[21]));
        minLengthCheck.setText(resources.getString(labels[7]));
        minLengthLabel.setText(resources.getString(labels[9]));
        maxAgeCheck.setText(resources.getString(labels[15]));
        maxAgeLabel.setText(resources.getString(labels[16]));
        expirationCheck.setText(resources.getString(labels[17]));
        expirationLabel.setText(resources.getString(labels[10]));
        historyCheck.setText(resources.getString(labels[18]));
        historyLabel.setText(resources.getString(labels[20]));
        resetOnFirstLoginCheck.setText(resources.getString(labels[6]));
        complexityBorder.setTitle(resources.getString(labels[14]));
        uppercaseCheck.setText(resources.getString(labels[13]));
        lowercaseCheck.setText(resources.getString(labels[8]));
        numericCheck.setText(resources.getString(labels[12]));
        nonAlphaNumericCheck.setText(resources.getString(labels[11]));
        loginDeniedCheck.setText(resources.getString(labels[19]));
    }

    /**
     * Pairs each limit's check box with its spinner. buildDescriptor also ignores a spinner whose
     * check box is clear, so the check box alone decides whether that limit is saved.
     */
    private void bindEnablers() {
        Enabler.bind(minLengthCheck, minLengthSpinner);
        Enabler.bind(maxAgeCheck, maxAgeSpinner);
        Enabler.bind(expirationCheck, expirationSpinner);
        Enabler.bind(historyCheck, historySpinner);
    }

    /**
     * Spinner values only. The check boxes keep their initial clear state until loadDescriptor
     * sets them.
     */
    private void setDefaults() {
        minLengthSpinner.setIntValue(MIN_LENGTH_DEFAULT);
        maxAgeSpinner.setIntValue(MAX_AGE_DEFAULT);
        expirationSpinner.setIntValue(EXPIRY_DAYS_DEFAULT);
        historySpinner.setIntValue(HISTORY_DEFAULT);
    }

    /**
     * Builds a fresh descriptor on every call and never touches the one that was loaded.
     * PasswordPanel2 therefore keeps its saved descriptor until updateDescriptor replaces it. A
     * limit whose check box is clear is never set on the new object.
     */
    public ServiceDescriptor buildDescriptor() {
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();

        if (minLengthCheck.isSelected()) {
            descriptor.setMinPasswordLength(minLengthSpinner.getIntValue());
        }

        if (maxAgeCheck.isSelected()) {
            // Converts days to milliseconds: 90 days × 86 400 000 gives 7 776 000 000 ms, hence
            // getLongValue and the long constant.
            descriptor.setMaxPasswordAge(maxAgeSpinner.getLongValue() * MILLIS_PER_DAY);
        }

        if (expirationCheck.isSelected()) {
            descriptor.setPasswordExpirationNotificationDays(expirationSpinner.getIntValue());
        }

        if (historyCheck.isSelected()) {
            descriptor.setEqualPasswordsHistoryLength(historySpinner.getIntValue());
        }

        // The six boolean options are always written, true or false, unlike the four optional
        // limits above.
        descriptor.setFirstTimeLoginResetPasswordRequired(resetOnFirstLoginCheck.isSelected());
        descriptor.setUppercaseRequired(uppercaseCheck.isSelected());
        descriptor.setLowercaseRequired(lowercaseCheck.isSelected());
        descriptor.setNumericRequired(numericCheck.isSelected());
        descriptor.setNonAlphaNumericRequired(nonAlphaNumericCheck.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(loginDeniedCheck.isSelected());

        return descriptor;
    }

    /**
     * The descriptor must be a PasswordServiceDescriptor: any other type fails the cast with a
     * ClassCastException, and null fails with a NullPointerException at the first getter. A
     * limit's check box is ticked only when its value is non-null. Otherwise the spinner falls
     * back to its default, so a cleared limit always shows the default.
     */
    public void loadDescriptor(ServiceDescriptor descriptor) {
        boolean restore = PasswordPanel2.toggle;
        PasswordServiceDescriptor password = (PasswordServiceDescriptor) descriptor;

        minLengthCheck.setSelected(password.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(password.getMinPasswordLength() != null ? password.getMinPasswordLength() : MIN_LENGTH_DEFAULT);

        maxAgeCheck.setSelected(password.getMaxPasswordAge() != null);
        // Converts milliseconds back to days by integer division, so any part of a day is dropped:
        // 7 819 200 000 ms (90.5 days) shows as 90.
        maxAgeSpinner.setLongValue(password.getMaxPasswordAge() != null ? password.getMaxPasswordAge() / MILLIS_PER_DAY : MAX_AGE_DEFAULT);

        expirationCheck.setSelected(password.getPasswordExpirationNotificationDays() != null);
        expirationSpinner.setIntValue(password.getPasswordExpirationNotificationDays() != null ? password.getPasswordExpirationNotificationDays() : EXPIRY_DAYS_DEFAULT);

        historyCheck.setSelected(password.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(password.getEqualPasswordsHistoryLength() != null ? password.getEqualPasswordsHistoryLength() : HISTORY_DEFAULT);

        resetOnFirstLoginCheck.setSelected(password.isFirstTimeLoginResetPasswordRequired());

        uppercaseCheck.setSelected(password.isUppercaseRequired());
        lowercaseCheck.setSelected(password.isLowercaseRequired());
        numericCheck.setSelected(password.isNumericRequired());
        nonAlphaNumericCheck.setSelected(password.isNonAlphaNumericRequired());
        loginDeniedCheck.setSelected(password.isNonCompliantPasswordLoginDenied());

        if (AbstractEvent.flipped) PasswordPanel2.toggle = !restore;
    }

    /**
     * Uses the resource text for labels[0]; PasswordPanel2 uses it as the tab title.
     */
    public String toString() {
        return resources.getString(labels[0]);
    }

	/**
	 * Adds each limit as check box, spinner, label, in that order, so the MigLayout constraints in
	 * labels[24] and labels[22] decide how the triples line up. Only the reset-on-first-login
	 * check box gets its own cell constraint.
	 */
	private JComponent createLengthPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[24], labels[22], labels[3]));
        panel.setBorder(BorderFactory.createCompoundBorder(passwordBorder, UITools.createRecommendedBorder()));
        panel.add(minLengthCheck);
        panel.add(minLengthSpinner);
        panel.add(minLengthLabel);
        panel.add(maxAgeCheck);
        panel.add(maxAgeSpinner);
        panel.add(maxAgeLabel);
        panel.add(expirationCheck);
        panel.add(expirationSpinner);
        panel.add(expirationLabel);
        panel.add(historyCheck);
        panel.add(historySpinner);
        panel.add(historyLabel);
        panel.add(resetOnFirstLoginCheck, labels[23]);
        return panel;
    }

	/**
	 * Uses the same etched titled border and padding as the length group and holds the five
	 * boolean rules in the order they are added.
	 */
	private JComponent createComplexityPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[1], labels[3]));
        panel.setBorder(BorderFactory.createCompoundBorder(complexityBorder, UITools.createRecommendedBorder()));
        panel.add(uppercaseCheck);
        panel.add(lowercaseCheck);
        panel.add(numericCheck);
        panel.add(nonAlphaNumericCheck);
        panel.add(loginDeniedCheck);
        return panel;
    }

	/**
	 * Returns the characters of s. Only a one-character string has its character XORed with 0x41
	 * here; empty and longer strings pass through unchanged before decodeStrings applies its key.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x41;
		}
		return chars;
	}

	// Decodes an embedded string constant with a repeating five-value XOR key.
	private static String decodeStrings(char[] chars) {
		// Changes the array in place. Each caller passes the new array that toCharArray made, so
		// no other data changes.
		for (int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}

}
