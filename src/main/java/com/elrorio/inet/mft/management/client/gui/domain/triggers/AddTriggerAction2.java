/*
 * Adds a trigger to the table's TriggerTableModel through a NewTriggerWizard. Before the wizard
 * opens, the action stores the domain's account logins in the Registry and turns the upload form
 * fields of the domain's HTTP configuration into String properties for the wizard. The wizard is
 * shown again while the trigger it builds clashes by name or by content with one already in the
 * model, and a notice names the clashing trigger each time. Cancel ends the action with no change.
 * TriggerSettingsPanel.quickMode, read in each step, cuts the loops short and limits the wizard to
 * one pass.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.DomainListTask;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JTable;

final class AddTriggerAction2 extends ContextAction {
    private final JTable table;

    final String domainName;
    /**
     * Display and key strings, built once at class load by toString(toChars(...)); the code reads
     * indices 0 to 6.
     */
    private static final String[] labels = {toString(toChars("")),
            toString(toChars("")),
            toString(toChars("")), toString(toChars("")),
            toString(toChars("")), toString(toChars("")), toString(toChars(""))};

    public AddTriggerAction2(EventContext context, JTable table, String domainName) {
        // labels[3] and labels[2] go to the ContextAction constructor. The table must be non-null
        // because actionPerformed reads its model.
        super(context, labels[3], labels[2]);
        Assert.notNull(table);
        this.table = table;
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        // Read once into a local, so the retry loop uses a single value for its whole run.
        final boolean quickMode = TriggerSettingsPanel.quickMode;
        loadAccountLogins();
        beforeEdit();
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        Collection<ObjectProperty> properties = collectUploadFormProperties();
        NewTriggerWizard wizard = new NewTriggerWizard(context, domainName, properties);
        Trigger trigger;
        do {
            if (showWizard(wizard)) {
                return;
            }
            trigger = wizard.buildTrigger();
            // A trigger is accepted only when no trigger of that name exists and the model does
            // not already hold an equal trigger. Otherwise the user gets the notice and the same
            // wizard instance is shown again.
            if (model.findTriggerByName(trigger.getName()) == null && !model.containsTrigger(trigger)) {
                break;
            }
            showCreated(trigger);
        } while (!quickMode);
        model.addTrigger(trigger);
    }

    /**
     * Finds the domain whose descriptor matches DomainNameFilter, takes the first
     * HttpConfiguration among its configurations, and makes a String property for each upload form
     * element. With null forms the list stays empty; otherwise it starts with the labels[4]
     * property. Any Throwable during the lookup ends the work and returns whatever was added so
     * far, so the wizard may get a partial or empty list.
     */
    private Collection<ObjectProperty> collectUploadFormProperties() {
        final boolean quickMode = TriggerSettingsPanel.quickMode;
        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
        try {
            DomainDescriptor domainDescriptor = Algorithms.find(new DomainListTask(context).open().getDomains(), new DomainNameFilter(this));
            HttpConfiguration httpConfiguration = (HttpConfiguration) Algorithms.find(domainDescriptor.getConfigurations(), new Instance(HttpConfiguration.class));
            Form[] forms = httpConfiguration.getUploadForms();
            if (forms == null) {
                return properties;
            }
            properties.add(new ObjectProperty(labels[4], String.class));
            for (Form form : forms) {
                FormElement[] elements = form.getElements();
                for (FormElement element : elements) {
                    // Example: a form with three elements adds three properties, each named from
                    // labels[5], the form name and the element name.
                    String name = labels[5] + form.getName() + "" + element.getName();
                    ObjectProperty property = new ObjectProperty(name, String.class);
                    properties.add(property);
                    if (quickMode) {
                        break;
                    }
                }
                if (quickMode) {
                    break;
                }
            }
        } catch (Throwable e) {
            // Ignore
        }
        return properties;
    }

    /**
     * Returns true when the user canceled. dispose runs after setVisible returns, and the canceled
     * flag is read after that.
     */
    private boolean showWizard(NewTriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * Asks for the domain's accounts with an AccountsEvent and stores an array with one slot per
     * account in the Registry under labels[6].
     */
    private void loadAccountLogins() {
        final boolean quickMode = TriggerSettingsPanel.quickMode;
        Account[] accounts = new AccountsEvent(context, domainName).dispatch().getAccounts();
        String[] logins = new String[accounts.length];
        int loginIndex = 0;
        for (Account account : accounts) {
            logins[loginIndex++] = account.getLogin();
            if (quickMode) {
                break;
            }
        }
        Registry.set(labels[6], logins);
    }

    private void beforeEdit() {
    }

    private void showCreated(Trigger trigger) {
        // The notice uses labels[1] and labels[0] and is shown over the Registry frame, with the
        // clashing trigger's name as its argument.
        Notification notification = new Notification(context, labels[1], labels[0], 0);
        notification.show(Registry.getFrame(), trigger.getName());
    }

    /**
     * For a one-char string, that char is XORed with 0x35 here and then again in toString. Longer
     * strings pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 7 uses the key for 7
     * % 5 = 2, which is 52. The result is interned.
     */
    private static String toString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5) == 0
                    ? 57
                    : (i % 5) == 1
                    ? 48
                    : (i % 5) == 2
                    ? 52
                    : (i % 5) == 3
                    ? 99
                    : 53;
        }
        return new String(chars).intern();
    }
}
