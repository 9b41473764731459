/*
 * Swing form for editing a database-access authentication service: a URL field and an optional
 * account template chosen from a combo. Construction lays out the components, binds the URL field
 * to the clipboard menu, sets the localized texts and then subscribes to AccountTemplateEvent on
 * the context. Template events for this domain refill the combo and reselect the template of the
 * current descriptor. getService builds a fresh descriptor from the fields, isCorrect checks that
 * the URL is not empty, and applyChanges ends the event subscription.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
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

class DBAccessAuthenticationPanel extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler {

    /**
     * Used to ignore template events that belong to other domains.
     */
    private final String domainName;

    private final JLabel infoLabel;
    private final JTextField urlField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton actionButton;

    /**
     * Null until selectService runs; while it is null, template events refill the combo without
     * reselecting anything.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;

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
            toXorChars(xorDecode("")).toString()
    };

    /**
     * Subscribing happens last, after initialize has built every component that
     * onAccountTemplatesChanged touches.
     */
    public DBAccessAuthenticationPanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        infoLabel = new MarkedLabel();
        urlField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        actionButton = new JButton(new AuthenticationServiceAction(this.context, this));
        initialize();
        this.context.bind(AccountTemplateEvent.class, this);
    }

    /**
     * selectService runs before any template event can have filled the combo, so the template
     * lookup finds nothing and clears the checkbox; the right template is only selected when the
     * next event for this domain arrives.
     */
    public DBAccessAuthenticationPanel(EventContext context, String domainName, DBAccessAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    /**
     * The template name is taken only if the checkbox is ticked and the combo has a selection,
     * otherwise null is passed. A new descriptor is built on each call, and the one given to
     * selectService is not modified.
     */
    public ServiceDescriptor getService() {
        String accountTemplate = templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null;
        DBAccessAuthenticationServiceDescriptor result = new DBAccessAuthenticationServiceDescriptor(urlField.getText(), accountTemplate);

        return result;
    }

    public void selectService(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers are
        // expected to check matches first. The reference is kept so later template events can
        // reselect its template.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;
        urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void applyChanges() {
        // Only the event subscription ends here; field values reach the caller through getService.
        // After this call, template changes no longer update the combo.
        context.unbind(AccountTemplateEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException when the URL field is empty; labels[4] is the
            // resource key for the message.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, labels[4]).toString());
            return true;
        } catch (VerificationException e) {
            // The failure message is shown with labels[3] as a notification, and focus moves to
            // the component named in the exception.
            new Notification(context, labels[3], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void onAccountTemplatesChanged(AccountTemplateEvent event) {
        // Events for other domains are ignored, because panels for several domains may share one
        // context.
        if (!domainName.equals(event.getName())) return;
        // The whole model is replaced. A DefaultComboBoxModel built from a non-empty array starts
        // with its first item selected, so that item stays selected when there is no descriptor to
        // match.
        DefaultComboBoxModel model = new DefaultComboBoxModel(event.getTemplates());
        templateCombo.setModel(model);
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return labels[2];
    }

    private void localizeLabels() {
        infoLabel.setText(new StringResource(context, labels[1]).toString());
        templateCheckBox.setText(new StringResource(context, labels[0]).toString());
    }

    private void initialize() {
        buildLayout();
        bindClipboard();
        localizeLabels();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // With BorderLayout the second argument is the region constraint; the fields panel sits
        // inside a scroll pane so that a small window does not cut off fields.
        add(new JScrollPane(createFieldsPanel()), labels[11]);
        add(createButtonPanel(), labels[12]);
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(urlField);
    }

    private JPanel createFieldsPanel() {
        // The three MigLayout arguments are layout, column and row constraints, all taken from
        // labels.
        JPanel fieldsPanel = new JPanel(new MigLayout(labels[10], labels[6], labels[8]));
        fieldsPanel.add(infoLabel);
        fieldsPanel.add(urlField, labels[5]);
        // The controller is created for its effect on the two components, and no reference to it
        // is kept.
        new EnablingController(templateCheckBox, new JComponent[]{templateCombo});
        // The checkbox starts ticked; selectTemplate clears it later when no template matches.
        templateCheckBox.setSelected(true);
        fieldsPanel.add(templateCheckBox, labels[9]);
        fieldsPanel.add(templateCombo, labels[7]);
        fieldsPanel.setBorder(UITools.createRecommendedBorder());
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(labels[10], labels[13], ""));
        buttonPanel.add(actionButton, labels[14]);
        // The 12-pixel top gap separates the button row from the fields.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private void selectTemplate(String name) {
        // When defaultsAllowed is true the loop stops after the first item, so only that item is
        // compared. Example with items A and B and name B: if defaultsAllowed is false, index 0
        // misses and index 1 matches, so B is selected; if it is true, the loop breaks after A and
        // the checkbox is cleared.
        boolean defaultsAllowed = AuthenticationServiceAction.defaultsAllowed;
        int i = 0;
        for (int n = this.templateCombo.getItemCount(); i < n; i++) {
            // Every combo item is expected to be an AccountTemplate, otherwise the cast throws.
            AccountTemplate template = (AccountTemplate) this.templateCombo.getItemAt(i);
            if (template.getName().equals(name)) {
                templateCheckBox.setSelected(true);
                this.templateCombo.setSelectedIndex(i);
                return;
            }
            if (defaultsAllowed) break;
        }
        // Reached for an empty combo, a null or unknown name, or an early break, so the template
        // is left unticked.
        templateCheckBox.setSelected(false);
    }

    // first step of decoding the obfuscated string constants
    private static char[] xorDecode(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed; other inputs go to toXorChars unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x1b;
        }
        return cs;
    }

    // second step: xor every char with a key cycling over five values
    private static String toXorChars(char[] cs) {
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 27;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        // Interned, so the same result is one shared String instance.
        return new String(cs).intern();
    }

}
