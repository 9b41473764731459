/*
 * Provides the editing panel for a database-backed log service: it shows URL, user name, password
 * with confirmation, pool size and idle-timeout controls, and converts between those widgets and a
 * DBLogServiceDescriptor. selectService loads a descriptor into the widgets, and getService builds
 * a new descriptor from their current values. isCorrect gates the input by checking the fields in
 * a fixed order and reporting the first failure. All label texts, resource keys and layout
 * constraints come from static strings that are built once, when the class loads, by the two
 * helpers at the end.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DbLogServicePanel extends JPanel implements ServiceSelector {

    /**
     * Converts between the minute-based spinner and the millisecond idle TTL held in the
     * descriptor.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    private final EventContext eventContext;

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;

    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;

    private final JLabel idleTimeoutLabel;
    private final IntegerSpinner idleTimeoutSpinner;

    private final JLabel idleTimeoutUnitLabel;

    /**
     * Its action is built from a ServiceDescriptorAction that receives this panel itself, before
     * init has laid out or labelled anything.
     */
    protected final JButton testButton;

    public DbLogServicePanel(EventContext eventContext) {
        // Every StringResource and Notification below reads eventContext, so a null value is
        // rejected here instead of failing later on first use.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField(20);
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(20);
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField(20);
        this.poolSizeLabel = new JLabel();
        this.poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        this.idleTimeoutLabel = new JLabel();
        // The spinner value is in minutes; getService and selectService scale it by
        // MILLIS_PER_MINUTE.
        this.idleTimeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        this.idleTimeoutUnitLabel = new JLabel();
        this.testButton = new JButton(new ServiceDescriptorAction(this.eventContext, this));
        init();
    }

    public DbLogServicePanel(EventContext eventContext, DBLogServiceDescriptor db) {
        this(eventContext);
        // Runs after the delegated constructor, so the widgets already exist and are laid out when
        // the descriptor values are written into them.
        selectService(db);
    }

    @Override
    public boolean matches(ServiceDescriptor service) {
        return service instanceof DBLogServiceDescriptor;
    }

    @Override
    public ServiceDescriptor getService() {
        // Each call builds a new descriptor from the live widget values; for example, an idle
        // spinner at 5 gives 5 * 60000 = 300000 ms.
        return new DBLogServiceDescriptor(
                this.urlField.getText(),
                this.usernameField.getText(),
                new String(this.passwordField.getPassword()),
                this.poolSizeSpinner.getIntValue(),
                this.idleTimeoutSpinner.getLongValue() * MILLIS_PER_MINUTE);
    }

    @Override
    public void selectService(ServiceDescriptor service) {
        // Any descriptor of another type throws ClassCastException here, so callers rely on
        // matches having returned true.
        DBLogServiceDescriptor dbLogService = (DBLogServiceDescriptor) service;
        this.urlField.setText(dbLogService.getUrl());
        this.usernameField.setText(dbLogService.getUsername());
        this.passwordField.setText(dbLogService.getPassword());
        // The confirmation field gets the same value, so an unedited descriptor passes the
        // mismatch check in isCorrect.
        this.confirmPasswordField.setText(dbLogService.getPassword());
        this.poolSizeSpinner.setIntValue(dbLogService.getPoolSize());
        // Integer division truncates: a stored TTL of 90000 ms shows as 1 minute, and a later
        // getService writes back 60000 ms.
        this.idleTimeoutSpinner.setLongValue(dbLogService.getIdleConnectionTTL() / MILLIS_PER_MINUTE);
    }

    @Override
    public void applyChanges() {
    }

    @Override
    public boolean isCorrect() {
        // The checks run in order and the first failing one throws, so only one problem is
        // reported per call.
        try {
            ComponentVerifier.notEmpty(this.urlField, new StringResource(this.eventContext, urlErrorKey).toString());
            ComponentVerifier.notEmpty(this.usernameField, new StringResource(this.eventContext, usernameErrorKey).toString());
            // Compares the two char arrays element by element; on a mismatch the password field,
            // not the confirmation field, receives focus.
            ComponentVerifier.isTrue(
                    Arrays.equals(this.passwordField.getPassword(), this.confirmPasswordField.getPassword()),
                    this.passwordField,
                    new StringResource(this.eventContext, passwordMismatchKey).toString());
        } catch (VerificationException ve) {
            // The dialog title is passed as a resource key, while the message is the already
            // resolved text carried by the exception.
            new Notification(this.eventContext, dialogTitleKey, ve.getMessage()).show();
            ve.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // Returns a fixed entry of strings, so every instance has the same text whatever
        // descriptor it holds.
        return strings[6];
    }

    private void applyLabelTexts() {
        this.urlLabel.setText(new StringResource(this.eventContext, urlLabelKey).toString());
        this.usernameLabel.setText(new StringResource(this.eventContext, usernameLabelKey).toString());
        this.passwordLabel.setText(new StringResource(this.eventContext, passwordLabelKey).toString());
        this.confirmPasswordLabel.setText(new StringResource(this.eventContext, confirmPasswordLabelKey).toString());
        this.poolSizeLabel.setText(new StringResource(this.eventContext, strings[0]).toString());
        this.idleTimeoutLabel.setText(new StringResource(this.eventContext, strings[2]).toString());
        this.idleTimeoutUnitLabel.setText(new StringResource(this.eventContext, strings[1]).toString());
    }

    private void init() {
        // Layout comes first and adds the existing label objects, which applyLabelTexts fills in
        // afterwards.
        layoutComponents();
        applyLabelTexts();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(this.urlField);
        Registry.getClipboardMenuController().bind(this.usernameField);
        Registry.getClipboardMenuController().bind(this.passwordField);
        Registry.getClipboardMenuController().bind(this.confirmPasswordField);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The fields panel sits inside a scroll pane, so it can scroll when space is short; both
        // BorderLayout positions are constraint strings from the strings array.
        add(new JScrollPane(buildFieldsPanel()), strings[14]);
        add(buildButtonsPanel(), strings[13]);
    }

    private JPanel buildFieldsPanel() {
        JPanel jPanel = new JPanel(new MigLayout(strings[3], strings[8], strings[9]));

        jPanel.add(this.urlLabel);
        jPanel.add(this.urlField, strings[10]);

        jPanel.add(this.usernameLabel);
        jPanel.add(this.usernameField, strings[7]);

        jPanel.add(this.passwordLabel);
        jPanel.add(this.passwordField, strings[7]);

        jPanel.add(this.confirmPasswordLabel);
        jPanel.add(this.confirmPasswordField, strings[7]);

        jPanel.add(this.poolSizeLabel);
        jPanel.add(this.poolSizeSpinner, strings[12]);

        jPanel.add(this.idleTimeoutLabel);
        jPanel.add(this.idleTimeoutSpinner, strings[11]);
        jPanel.add(this.idleTimeoutUnitLabel, strings[12]);

        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    private JPanel buildButtonsPanel() {
        JPanel buttons = new JPanel(new MigLayout(strings[3], strings[4], ""));
        buttons.add(this.testButton, strings[5]);
        // A 12-pixel top gap separates the test button from the scrolling fields above it.
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttons;
    }

    /**
     * Each resource key is computed once during class initialization and is then passed to
     * StringResource for lookup.
     */
    private static final String usernameErrorKey = decrypt(toKeyedChars(""));
    private static final String urlLabelKey = decrypt(toKeyedChars(""));
    private static final String urlErrorKey = decrypt(toKeyedChars(""));
    private static final String usernameLabelKey = decrypt(toKeyedChars(""));
    private static final String dialogTitleKey = decrypt(toKeyedChars(""));
    private static final String passwordMismatchKey = decrypt(toKeyedChars(""));
    private static final String passwordLabelKey = decrypt(toKeyedChars(""));
    private static final String confirmPasswordLabelKey = decrypt(toKeyedChars(""));

    /**
     * Code elsewhere in this class reaches entries by fixed index, for layout constraints and
     * resource keys, so reordering entries changes which text or constraint each caller gets.
     */
    private static final String[] strings = new String[] {
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars(""))
    };

    // Single-character values get an extra XOR before the keyed decoding.
    private static char[] toKeyedChars(String value) {
        // Works on a new array from toCharArray, which decrypt then changes in place.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x32);
        }
        return chars;
    }

    // XORs each character with a repeating five-character key.
    private static String decrypt(char[] list) {
        // The key is a local array, so decrypt works when it is called from the static field
        // initializers above; the key index wraps after five characters, so the sixth input
        // character uses key_chars[0] again.
        char[] key_chars = new char[] {26, 72, 73, 3, 50};
        int key_char_slot = 0;
        int length_of_list = list.length;
        for (int slot = 0; slot < length_of_list; slot++) {
            list[slot] = (char) (list[slot] ^ key_chars[key_char_slot]);
            if (++key_char_slot == key_chars.length) {
                key_char_slot = 0;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(list).intern();
    }

}
