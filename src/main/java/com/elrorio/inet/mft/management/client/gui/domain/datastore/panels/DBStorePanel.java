/*
 * Provides an editor panel for a database store descriptor: URL, user name, password with
 * confirmation, connection pool size and idle connection time, plus a test button. selectService
 * copies a descriptor into the fields, and getService builds a new descriptor from them,
 * converting idle time between minutes on screen and milliseconds in the descriptor. isCorrect
 * validates the fields and reports the first failure to the user. The test button's action calls
 * isCorrect before it reads getService. DBStoreRequestHandler creates these panels, either empty
 * for the choice list or pre-filled for a given descriptor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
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

final class DBStorePanel extends JPanel implements ServiceSelector {

    /**
     * Label and validation-message keys are resolved once at class load. decodedStrings holds the
     * remaining resource keys, layout constraints and the display name, each picked by array
     * index.
     */
    private static final String urlKey = decodeString("");
    private static final String urlErrorKey = decodeString("");
    private static final String usernameKey = decodeString("");
    private static final String usernameErrorKey = decodeString("");
    private static final String passwordKey = decodeString("");
    private static final String passwordErrorKey = decodeString("");
    private static final String confirmKey = decodeString("");
    private static final String errorTitleKey = decodeString("");
    /**
     * Converts the idle-time spinner's minutes to the descriptor's milliseconds and back.
     */
    private static final long millisPerMinute = 60000L;
    private static final String[] decodedStrings = new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
    private final EventContext eventContext;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;
    private final JLabel idleTimeLabel;
    private final IntegerSpinner idleTimeSpinner;
    private final JLabel idleUnitLabel;
    private final JButton testButton;

    public DBStorePanel(EventContext eventContext) {
        super();
        boolean state = EditDescriptorAction.flowState;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Only the URL and user name use MarkedLabel, matching the two fields that isCorrect
        // requires to be non-empty.
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        confirmLabel = new JLabel();
        confirmField = new JPasswordField(20);
        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        idleTimeLabel = new JLabel();
        idleTimeSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        idleUnitLabel = new JLabel();
        // The test action receives this panel so it can validate and read the current, unsaved
        // field values.
        testButton = new JButton(new EditDescriptorAction(eventContext, this));
        // Layout runs first, then the label texts, then the clipboard binding. Every component is
        // assigned above, so all of them exist when this runs.
        initComponents();
        if (state) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
    }

    public DBStorePanel(EventContext eventContext, DBStoreServiceDescriptor serviceDescriptor) {
        // Delegating to the empty constructor first ensures every field exists before
        // selectService writes into it.
        this(eventContext);
        selectService(serviceDescriptor);
    }

    @Override
    public boolean matches(ServiceDescriptor serviceDescriptor) {
        // An exact type test. Callers can use it to route a descriptor here before calling
        // selectService, which casts without checking.
        return serviceDescriptor instanceof DBStoreServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // Builds a new descriptor on each call and does not read the confirm field. Idle time is
        // minutes times 60000, so a spinner value of 5 gives 300000 ms.
        return new DBStoreServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()), poolSizeSpinner.getIntValue(), idleTimeSpinner.getLongValue() * millisPerMinute);
    }

    public void selectService(ServiceDescriptor serviceDescriptor) {
        // Precondition: the argument must be a DBStoreServiceDescriptor, or the cast throws
        // ClassCastException; matches tests exactly this.
        DBStoreServiceDescriptor desc = (DBStoreServiceDescriptor) serviceDescriptor;
        urlField.setText(desc.getUrl());
        usernameField.setText(desc.getUsername());
        passwordField.setText(desc.getPassword());
        // The confirm field receives the same password, so a freshly loaded descriptor passes the
        // match check in isCorrect.
        confirmField.setText(desc.getPassword());
        poolSizeSpinner.setIntValue(desc.getPoolSize());
        // Integer division truncates. A stored 90000 ms shows as 1 minute, and saving it back
        // gives 60000 ms.
        idleTimeSpinner.setLongValue(desc.getIdleConnectionTTL() / millisPerMinute);
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        try {
            // The checks run in order and stop at the first VerificationException, so each call
            // reports only one problem.
            ComponentVerifier.notEmpty(urlField, urlErrorKey);
            ComponentVerifier.notEmpty(usernameField, usernameErrorKey);
            // Compares the two password arrays element by element. Two empty fields are equal and
            // pass, since only the URL and user name must be non-empty.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, passwordErrorKey);
            return true;
        } catch (VerificationException e) {
            // The exception carries the component that failed its check. That component receives
            // focus so the user lands on the field to correct.
            new Notification(eventContext, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns a fixed display name from decodedStrings, the same for every instance.
        return decodedStrings[11];
    }

    private void setLabelTexts() {
        urlLabel.setText(new StringResource(eventContext, urlKey).toString());
        usernameLabel.setText(new StringResource(eventContext, usernameKey).toString());
        passwordLabel.setText(new StringResource(eventContext, passwordKey).toString());
        confirmLabel.setText(new StringResource(eventContext, confirmKey).toString());

        // The pool size, idle time and unit labels take their keys from decodedStrings rather than
        // the named constants. The unit label sits after the idle time spinner.
        poolSizeLabel.setText(new StringResource(eventContext, decodedStrings[1]).toString());
        idleTimeLabel.setText(new StringResource(eventContext, decodedStrings[0]).toString());
        idleUnitLabel.setText(new StringResource(eventContext, decodedStrings[2]).toString());
    }

    private void initComponents() {
        layoutPanel();
        setLabelTexts();
        bindClipboard();
    }

    private void bindClipboard() {
        // Only the four text fields get the shared clipboard menu; the spinners are not bound.
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());

        // The form sits in a scroll pane so it stays reachable when the panel is smaller than the
        // form.
        add(new JScrollPane(buildFormPanel()), decodedStrings[3]);
        add(buildButtonPanel(), decodedStrings[4]);
    }

    private JPanel buildFormPanel() {
        // Each row is a label followed by its component, with constraints chosen by index from
        // decodedStrings. The idle time row adds a third cell for its unit label.
        MigLayout layout = new MigLayout(decodedStrings[8], decodedStrings[10], decodedStrings[6]);
        JPanel panel = new JPanel(layout);

        panel.add(urlLabel);
        panel.add(urlField, decodedStrings[7]);

        panel.add(usernameLabel);
        panel.add(usernameField, decodedStrings[9]);

        panel.add(passwordLabel);
        panel.add(passwordField, decodedStrings[9]);

        panel.add(confirmLabel);
        panel.add(confirmField, decodedStrings[9]);

        panel.add(poolSizeLabel);
        panel.add(poolSizeSpinner, decodedStrings[9]);

        panel.add(idleTimeLabel);
        panel.add(idleTimeSpinner, decodedStrings[5]);
        panel.add(idleUnitLabel);

        return panel;
    }

    private JPanel buildButtonPanel() {
        MigLayout layout = new MigLayout(decodedStrings[12], decodedStrings[13], "");
        JPanel panel = new JPanel(layout);
        panel.add(testButton, decodedStrings[14]);
        // Leaves a 12-pixel gap above the test button to separate it from the form.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    // Decodes an obfuscated string constant with a position-dependent XOR key.
    private static String decodeString(String key) {
        // Works like the other decodeString helpers: each character is XORed with a mask chosen by
        // its index modulo 5, one-character input is masked twice, and the result is interned.
        char[] buffer = key.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 97);
        }
        for (int i = 0; i < buffer.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 97;
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
