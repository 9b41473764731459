/*
 * Edits a custom authentication service: a class-name field, plus an optional account template
 * picked from a combo box and gated by a check box, with a button row below whose action is an
 * AuthenticationServiceAction. The panel subscribes to AccountTemplateEvent in its constructor and
 * unsubscribes in applyChanges. Template lists addressed to this panel's name replace the combo
 * model and reselect the stored descriptor's template. selectService loads a descriptor into the
 * fields, getService builds a fresh descriptor from them, and isCorrect requires a non-empty class
 * name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CustomAuthenticationPanel extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler {

    /**
     * Identifies which AccountTemplateEvent messages belong to this panel; events carrying any
     * other name are ignored.
     */
    private final String name;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton browseButton;
    /**
     * Last descriptor given to selectService. While it is null, template events only replace the
     * list and select nothing.
     */
    private CustomAuthenticationServiceDescriptor descriptor;

    public CustomAuthenticationPanel(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        this.nameLabel = new MarkedLabel();
        this.nameField = new JTextField();
        this.templateCheckBox = new JCheckBox();
        this.templateComboBox = new JComboBox();
        // The browse button's action receives this panel together with the shared context.
        this.browseButton = new JButton(new AuthenticationServiceAction(this.context, this));
        initComponents();
        // Subscribing comes last, after every component exists. The panel stays subscribed until
        // applyChanges unbinds it.
        this.context.bind(AccountTemplateEvent.class, this);
    }

    public CustomAuthenticationPanel(EventContext context, String name, CustomAuthenticationServiceDescriptor descriptor) {
        this(context, name);
        // descriptor must be a non-null CustomAuthenticationServiceDescriptor, because
        // selectService casts it and reads its fields.
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // A template name is passed only when the check box is ticked and an item is selected;
        // otherwise null is passed. For example, an unticked box with a selected item still yields
        // null. The name comes from the selected item's toString.
        return new CustomAuthenticationServiceDescriptor(nameField.getText(), templateCheckBox.isSelected() && templateComboBox.getSelectedItem() != null ? templateComboBox.getSelectedItem().toString() : null);
    }

    public void selectService(ServiceDescriptor serviceDescriptor) {
        // Any other descriptor type throws ClassCastException here, and matches lets callers test
        // the type first.
        this.descriptor = (CustomAuthenticationServiceDescriptor) serviceDescriptor;
        nameField.setText(this.descriptor.getAuthenticationClassName());
        // If the combo box has no items yet, this unticks the check box; a later template event
        // for this name reselects from the stored descriptor.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
    }

    public void applyChanges() {
        // Only unsubscribes from template events. The edited values are read separately through
        // getService.
        context.unbind(AccountTemplateEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // labels[0] is the key for the empty-name message and labels[1] is the notification
            // title. On failure, focus goes to the component reported by the exception.
            ComponentVerifier.notEmpty(nameField, new StringResource(context, labels[0]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, labels[1], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void onAccountTemplatesChanged(AccountTemplateEvent event) {
        if (!this.name.equals(event.getName())) {
            return;
        }
        // The new model replaces the old one and the previous selection is lost, which is why the
        // stored descriptor's template is selected again below.
        templateComboBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        // Returns a fixed entry of labels directly instead of resolving it through StringResource.
        return labels[12];
    }

    /**
     * Built at class load from literals via decryptChars and then decryptString. Their use fixes
     * the indexes: 0 and 1 for verification, 2 to 9 for MigLayout constraints, 10 and 11 for
     * resource keys, 12 for toString, and 13 and 14 for BorderLayout positions.
     */
    private static final String[] labels = new String[]{
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
    };

    private void initComponents() {
        layoutComponents();
        bindClipboard();
        applyLabels();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The account form is wrapped in a scroll pane so that it can scroll when it is taller
        // than its area, and the button row goes in the position named by labels[13].
        add(new JScrollPane(createAccountPanel()), labels[14]);
        add(createButtonPanel(), labels[13]);
    }

    private JPanel createAccountPanel() {
        JPanel result = new JPanel(new MigLayout(labels[2], labels[7], labels[9]));
        result.add(nameLabel);
        result.add(nameField, labels[6]);
        new EnablingController(templateCheckBox, new JComponent[]{templateComboBox});
        // The box starts ticked; selectAccountTemplate clears it whenever no item matches the
        // requested template.
        templateCheckBox.setSelected(true);
        result.add(templateCheckBox, labels[8]);
        result.add(templateComboBox, labels[5]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        JPanel result = new JPanel(new MigLayout(labels[2], labels[4], ""));
        result.add(browseButton, labels[3]);
        // A 12-pixel empty top border separates the button row from the scroll pane above it.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, labels[11]).toString());
        templateCheckBox.setText(new StringResource(context, labels[10]).toString());
    }

    /**
     * Scans the items in order and compares each AccountTemplate's name with the requested one. On
     * the first match it ticks the box, selects that index and returns. If nothing matches, the
     * list is empty or accountTemplate is null (equals(null) is false), the box is unticked. Every
     * item must be an AccountTemplate, or the cast throws.
     */
    private void selectAccountTemplate(String accountTemplate) {
        for (int i = 0, j = templateComboBox.getItemCount(); i < j; i++) {
            if (((AccountTemplate) templateComboBox.getItemAt(i)).getName().equals(accountTemplate)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return;
            }

            if (AuthenticationServiceAction.defaultsAllowed) break;
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Only a one-character literal is XORed first, with 5; all other literals are returned as they
     * are.
     */
    private static char[] decryptChars(String toDecrypt) {
        char[] data = toDecrypt.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 5);
        }
        return data;
    }

    // XORs each character with a five-step repeating key
    private static String decryptString(char[] data) {
        // The keys by i % 5 are 7, 16, 82, 88 and 5. For example, index 7 gives 7 % 5 = 2 and uses
        // 82.
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 5;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // The array is changed in place, and intern returns the pooled copy of the result.
        return new String(data).intern();
    }
}
