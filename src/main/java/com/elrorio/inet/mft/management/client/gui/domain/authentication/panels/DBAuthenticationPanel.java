/*
 * Swing form for editing a database authentication service: URL, user name, password with
 * confirmation, SQL text, hasher class name, statement type and an optional account template. The
 * constructor builds all components, lays them out, binds the text fields to the clipboard menu,
 * sets the localized texts and then subscribes to AccountTemplateEvent on the context.
 * selectService copies a descriptor into the fields, and getService builds a new descriptor from
 * them. isCorrect checks the required fields in a fixed order, and applyChanges ends the event
 * subscription. Template events for this domain refill the combo and reselect the template of the
 * current descriptor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FocusButton;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAuthenticationPanel extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler {

    /**
     * The SQL area is created 3 rows by 20 columns and placed in a scroll pane, so longer
     * statements scroll rather than grow the form.
     */
    private static final int sqlColumns = 20;
    private static final int sqlRows = 3;

    /**
     * Passed to the FocusButton that sits beside the action button.
     */
    private static final String[] tabNames = new String[] {
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString()
    };

    private final String domainName;

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton actionButton;
    private final JButton extraComponent;
    private final JLabel statementTypeLabel;
    private final JComboBox statementTypeCombo;

    /**
     * Null until selectService runs; template events only reselect a template once it is set.
     */
    private DBAuthenticationServiceDescriptor descriptor;

    private static final String[] labels = new String[] {
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString(),
    };

    public DBAuthenticationPanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        sqlLabel = new MarkedLabel();
        sqlArea = new JTextArea(sqlRows, sqlColumns);
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        statementTypeLabel = new JLabel();
        // The combo is created with the single entry labels[26], so getService always has a
        // selected item to read.
        statementTypeCombo = new JComboBox(new String[]{labels[26]});
        // The action gets this panel as its target; extraComponent is created next from tabNames.
        actionButton = new JButton(new AuthenticationServiceAction(this.context, this));
        extraComponent = new FocusButton(this.context, tabNames);
        initialize();
        // Subscription comes after initialize, so every component an event handler touches already
        // exists.
        this.context.bind(AccountTemplateEvent.class, this);
    }

    /**
     * The template lookup in selectService runs against the still-empty combo and clears the
     * checkbox; the stored descriptor's template is selected when a template event for this domain
     * arrives.
     */
    public DBAuthenticationPanel(EventContext context, String domainName, DBAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // The template name is passed only when the checkbox is ticked and the combo has a
        // selection, otherwise null.
        String accountTemplate = templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null;
        // The password is turned into a String from the field's char array; the confirmation field
        // is not read here, only in isCorrect. A hasher field left empty is passed as an empty
        // string, not null.
        DBAuthenticationServiceDescriptor result =
                new DBAuthenticationServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()), sqlArea.getText(), accountTemplate, hasherField.getText(), statementTypeCombo.getSelectedItem().toString());
        return result;
    }

    public void selectService(ServiceDescriptor descriptor) {
        // A non-matching descriptor type throws ClassCastException, so matches should be checked
        // first.
        this.descriptor = (DBAuthenticationServiceDescriptor) descriptor;
        urlField.setText(this.descriptor.getUrl());
        usernameField.setText(this.descriptor.getUsername());
        // Both password fields get the same value, so an unchanged form passes the equality check
        // in isCorrect.
        passwordField.setText(this.descriptor.getPassword());
        confirmField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        // A null hasher class name becomes an empty field; getService then returns it as an empty
        // string.
        hasherField.setText(hasherClassName != null ? hasherClassName : "");
        sqlArea.setText(this.descriptor.getSql());
        selectTemplate(this.descriptor.getAccountTemplate());
        // For a non-editable JComboBox, a value that is not in the list leaves the current
        // selection unchanged, so any statement type other than labels[26] keeps that entry
        // selected.
        statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
    }

    public void applyChanges() {
        // Only stops template updates; field values are collected separately through getService.
        context.unbind(AccountTemplateEvent.class, this);
    }

    /**
     * Checks run in order (URL, user name, matching passwords, SQL), and the first failure ends
     * the method. Example: with the URL filled and the user name empty, the labels[24] message is
     * shown and the user name field gets focus; the password and SQL checks are not run. An empty
     * password and an empty confirmation count as equal, so a password is not required. The hasher
     * field is not checked.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, labels[22]).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, labels[24]).toString());
            // Arrays.equals compares the two char arrays element by element, without building
            // Strings.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, new StringResource(context, labels[25]).toString());
            ComponentVerifier.notEmpty(sqlArea, new StringResource(context, labels[21]).toString());
            return true;
        } catch (VerificationException e) {
            // labels[23] goes to the notification together with the failure message, and focus
            // moves to the failing component.
            new Notification(context, labels[23], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void onAccountTemplatesChanged(AccountTemplateEvent event) {
        // Events for other domains are ignored, because several domain panels may listen on one
        // context.
        if (!domainName.equals(event.getName())) return;
        // The model is replaced as a whole; when there is no descriptor, the first template of the
        // new model stays selected.
        DefaultComboBoxModel model = new DefaultComboBoxModel(event.getTemplates());
        templateCombo.setModel(model);
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return labels[18];
    }

    private void localizeLabels() {
        urlLabel.setText(new StringResource(context, labels[5]).toString());
        usernameLabel.setText(new StringResource(context, labels[2]).toString());
        passwordLabel.setText(new StringResource(context, labels[4]).toString());
        confirmLabel.setText(new StringResource(context, labels[0]).toString());
        hasherLabel.setText(new StringResource(context, labels[7]).toString());
        sqlLabel.setText(new StringResource(context, labels[6]).toString());
        templateCheckBox.setText(new StringResource(context, labels[3]).toString());
        statementTypeLabel.setText(new StringResource(context, labels[1]).toString());
    }

    private void initialize() {
        buildLayout();
        bindClipboard();
        localizeLabels();
    }

    private void bindClipboard() {
        // All six text components get the clipboard menu, including both password fields.
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(hasherField);
        Registry.getClipboardMenuController().bind(sqlArea);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), labels[16]);
        add(createButtonPanel(), labels[17]);
    }

    private JPanel createFieldsPanel() {
        // The MigLayout arguments are layout, column and row constraints; each label is followed
        // by its field with constraint labels[11], except the SQL label and area, which use their
        // own constraints.
        JPanel fieldsPanel = new JPanel(new MigLayout(labels[15], labels[9], labels[12]));
        fieldsPanel.add(urlLabel);
        fieldsPanel.add(urlField, labels[11]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, labels[11]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, labels[11]);
        fieldsPanel.add(confirmLabel);
        fieldsPanel.add(confirmField, labels[11]);
        fieldsPanel.add(sqlLabel, labels[13]);
        // The SQL area is wrapped in a scroll pane here; the area itself, not the pane, is what
        // getService and isCorrect read.
        fieldsPanel.add(new JScrollPane(sqlArea), labels[8]);
        fieldsPanel.add(hasherLabel);
        fieldsPanel.add(hasherField, labels[11]);
        // No reference to the controller is kept; it is created for its effect on the checkbox and
        // combo.
        new EnablingController(templateCheckBox, new JComponent[]{templateCombo});
        // Starts ticked; selectTemplate unticks it when no template matches.
        templateCheckBox.setSelected(true);
        fieldsPanel.add(templateCheckBox, labels[10]);
        fieldsPanel.add(templateCombo, labels[14]);
        fieldsPanel.setBorder(UITools.createRecommendedBorder());
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(labels[15], labels[19], ""));
        // The FocusButton is added before the action button, so it comes first in the row.
        buttonPanel.add(extraComponent);
        buttonPanel.add(actionButton, labels[20]);
        // The 12-pixel top gap separates the buttons from the fields panel.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private void selectTemplate(String name) {
        // If defaultsAllowed is true, only the first item is compared before the loop breaks. With
        // items A and B and name B, B is selected only when defaultsAllowed is false.
        boolean defaultsAllowed = AuthenticationServiceAction.defaultsAllowed;
        int i = 0;
        for (int n = this.templateCombo.getItemCount(); i < n; i++) {
            AccountTemplate template = (AccountTemplate) this.templateCombo.getItemAt(i);
            // Names are compared with equals on the template's name, so a null name never matches
            // and the checkbox ends up cleared.
            if (template.getName().equals(name)) {
                templateCheckBox.setSelected(true);
                this.templateCombo.setSelectedIndex(i);
                return;
            }
            if (defaultsAllowed) break;
        }
        templateCheckBox.setSelected(false);
    }

    // first step of decoding the obfuscated string constants
    private static char[] xorDecode(String s) {
        char[] cs = s.toCharArray();
        // A one-character input is changed here, and any other length passes through unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x5b;
        }
        return cs;
    }

    // second step: xor every char with a key cycling over five values
    private static String toXorChars(char[] cs) {
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 91;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(cs).intern();
    }

}
