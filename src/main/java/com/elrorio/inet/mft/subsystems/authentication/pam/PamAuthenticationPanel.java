/*
 * Swing editor for a PAM authentication service descriptor, made of a debug checkbox, an account
 * template combo box gated by a second checkbox, and an action button. selectService pushes a
 * descriptor into the controls, and getService builds a new descriptor back from them.
 * onAccountTemplatesChanged refills the combo box from events whose name equals sourceName, then
 * reapplies the stored descriptor's template. The panel subscribes to AccountTemplateEvent in its
 * constructor and unsubscribes in applyChanges. Labels and layout constraints come from the labels
 * table, built once at class load by toChars and decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AuthenticationServiceAction;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

class PamAuthenticationPanel extends ContextPanel implements ServiceSelector, AccountTemplateEventHandler {
    private final String sourceName;
    private final JCheckBox debugCheckBox;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton actionButton;
    /**
     * Last descriptor given to selectService, and null until then; getService never updates it, so
     * later template events reselect this descriptor's template rather than whatever the combo box
     * currently shows.
     */
    private PamAuthenticationServiceDescriptor descriptor;

    /**
     * Built once during class initialisation; entries 0 to 10 serve as layout constraints,
     * resource keys and the toString text.
     */
    private static final String labels[] = {decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),
                                            decode(toChars("")),};

    /**
     * Order matters: every control exists before applyLabels, layoutComponents and bindEvents use
     * it, and the action gets this panel as its ServiceSelector. The panel starts with no
     * descriptor.
     */
    PamAuthenticationPanel(EventContext context, String sourceName) {
        super(context);
        // Must not be null, because onAccountTemplatesChanged calls equals on it.
        Assert.notNull(sourceName);
        this.sourceName = sourceName;
        debugCheckBox = new JCheckBox();
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        actionButton = new JButton(new AuthenticationServiceAction(this.context, this));

        applyLabels();
        layoutComponents();
        bindEvents();
    }

    /**
     * Runs the full base construction first so selectService finds the controls already in place.
     */
    PamAuthenticationPanel(EventContext context, String sourceName, PamAuthenticationServiceDescriptor descriptor) {
        this(context, sourceName);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    /**
     * Builds a fresh descriptor from the controls; the template is the selected item's toString
     * while the template checkbox is ticked, and null otherwise.
     */
    public ServiceDescriptor getService() {
        return new PamAuthenticationServiceDescriptor(debugCheckBox.isSelected(),
                                                      templateCheckBox.isSelected() ? templateComboBox.getSelectedItem()
                                                                                                      .toString() : null);
    }

    /**
     * The cast throws ClassCastException for any descriptor type that matches rejects, and a null
     * descriptor fails on the next line.
     */
    public void selectService(ServiceDescriptor descriptor) {
        this.descriptor = (PamAuthenticationServiceDescriptor) descriptor;
        debugCheckBox.setSelected(this.descriptor.isDebugEnabled());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    /**
     * Ends the AccountTemplateEvent subscription begun in the constructor, so template list
     * changes no longer reach the panel afterwards.
     */
    public void applyChanges() {
        unbindEvents();
    }

    public boolean isCorrect() {
        return true;
    }

    public void onAccountTemplatesChanged(AccountTemplateEvent event) {
        // Events for any other source are ignored.
        if (!sourceName.equals(event.getName())) {
            return;
        }
        // A new model loses the previous selection, so the stored template is reapplied; with no
        // descriptor yet, the model's default selection stays.
        templateComboBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return labels[10];
    }

    private void bindEvents() {
        context.bind(AccountTemplateEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplateEvent.class, this);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createTemplatePanel()), labels[4]);
        add(createButtonPanel(), labels[3]);
    }

    private JPanel createTemplatePanel() {
        JPanel result = new JPanel(new MigLayout(labels[2], labels[5], labels[6]));
        result.add(debugCheckBox, labels[7]);
        // The controller is built from the checkbox and the combo box and is not kept here.
        // Ticking the checkbox afterwards makes template use the default until selectTemplate
        // decides otherwise.
        new EnablingController(templateCheckBox, new JComponent[] {templateComboBox});
        templateCheckBox.setSelected(true);
        result.add(templateCheckBox);
        result.add(templateComboBox);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[1], ""));
        panel.add(actionButton, labels[0]);
        // Empty border leaves a 12 pixel gap above the button.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void applyLabels() {
        debugCheckBox.setText(new StringResource(context, labels[8]).toString());
        templateCheckBox.setText(new StringResource(context, labels[9]).toString());
    }

    /**
     * Linear scan by name. A match ticks the checkbox and selects that index. No match, including
     * a null name or an empty list, clears the checkbox and leaves the combo selection as it was.
     * With items named a and b, the name b selects index 1, and the name c clears the checkbox.
     */
    private void selectTemplate(String accountTemplateName) {
        for (int i = 0, n = templateComboBox.getItemCount(); i < n; ++i) {
            AccountTemplate template = (AccountTemplate) templateComboBox.getItemAt(i);
            String templateName = template.getName();
            if (templateName.equals(accountTemplateName)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * A one-character input gets an extra XOR with a fixed key before decode runs; longer input is
     * returned unchanged. The array is a fresh copy, so decode may change it in place.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5; for example, index 7
     * uses the remainder-2 key. The result is interned, so equal results share one String.
     */
    private static String decode(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            char c = chars[i];
            int x;
            switch (i % 5) {
                case 0:
                    x = 9;
                    break;
                case 1:
                    x = 87;
                    break;
                case 2:
                    x = 22;
                    break;
                case 3:
                    x = 95;
                    break;
                default:
                    x = 113;
            }
            chars[i] = (char) (c ^ x);
        }
        return new String(chars).intern();
    }
}
