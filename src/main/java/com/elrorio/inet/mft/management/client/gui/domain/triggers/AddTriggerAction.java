/*
 * Swing action that replaces the trigger selected in a trigger table with one edited in a wizard.
 * When fired, it first stores the domain's account logins in the Registry. It then takes the
 * selected trigger out of a copy of the model's list and builds form-field properties from the
 * domain's HTTP upload forms. It opens EditTriggerWizard with the trigger and those properties.
 * Only when the wizard is not canceled is the rebuilt trigger put back at the same index and the
 * whole array given to the model; on cancel only the copy was changed, so the model stays as it
 * was.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.DomainNamesEvent;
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
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

final class AddTriggerAction extends ContextAction {

    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription = xorToString(toMaskedChars(""));
    /**
     * Index 0 is the Registry key for the login array, index 1 the prefix of each per-element
     * property name, and index 2 the name of the single extra property added ahead of the form
     * elements.
     */
    private static final String[] encodedStrings = new String[] {
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars(""))
    };

    private final JTable table;

    /**
     * Package-visible rather than private, so other classes in this package can read it;
     * DomainNamePredicate is given this action itself.
     */
    final String domainName;

    public AddTriggerAction(EventContext context, JTable table, String domainName) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, and then nothing is edited.
        if (selectedRow == -1) {
            return;
        }
        // Logins are stored before the wizard is created, so they are already in the Registry when
        // it opens.
        registerAccountLogins();
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // reject the remove and add below.
        List triggers = new ArrayList(Arrays.asList(model.getTriggers()));
        Trigger trigger = (Trigger) triggers.remove(selectedRow);
        Collection formProperties = collectFormProperties();
        EditTriggerWizard wizard = new EditTriggerWizard(context, domainName, trigger, formProperties);
        boolean canceled = showDialog(wizard);
        if (canceled) {
            return;
        }
        // Inserting at the old index keeps the order: with triggers [A, B, C] and row 1 selected,
        // B is removed and its edited replacement goes back between A and C.
        triggers.add(selectedRow, wizard.buildTrigger());
        model.setTriggers((Trigger[]) triggers.toArray(new Trigger[triggers.size()]));
    }

    private void registerAccountLogins() {
        boolean quickMode = TriggerSettingsPanel.quickMode;
        Account[] accounts = new AccountsEvent(context, domainName).dispatch().getAccounts();
        // The array always has one slot per account; in quick mode the loop stops after the first,
        // so three accounts give [login0, null, null], and no accounts give an empty array.
        String[] logins = new String[accounts.length];
        int count = 0;
        for (Account account : accounts) {
            logins[count++] = account.getLogin();
            if (quickMode) {
                break;
            }
        }
        Registry.set(encodedStrings[0], logins);
    }

    private boolean showDialog(EditTriggerWizard editTriggerWizard) {
        // The cancel flag is read after dispose, so the result relies on the wizard keeping that
        // flag once it is disposed.
        editTriggerWizard.setVisible(true);
        editTriggerWizard.dispose();
        return editTriggerWizard.isCanceled();
    }

    private Collection<ObjectProperty> collectFormProperties() {
        boolean quickMode = TriggerSettingsPanel.quickMode;
        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
        try {
            // The descriptor is picked by DomainNamePredicate, and the configuration taken is the
            // first one that is an HttpConfiguration instance.
            DomainDescriptor descriptor = Algorithms.find(
                new DomainNamesEvent(context).dispatch().getDomainDescriptors(),
                new DomainNamePredicate(this)
            );
            HttpConfiguration configuration = (HttpConfiguration) Algorithms.find(
                descriptor.getConfigurations(),
                new Instance(HttpConfiguration.class)
            );
            Form[] forms = configuration.getUploadForms();
            // With no upload forms the list stays empty, without even the extra property added
            // below.
            if (forms == null) {
                return properties;
            }
            properties.add(new ObjectProperty(encodedStrings[2], String.class));
            for (Form form : forms) {
                FormElement[] elements = form.getElements();
                for (FormElement element : elements) {
                    // Prefix, form name and element name are joined directly; two forms with 3 and
                    // 2 elements give 1 + 5 = 6 properties, while quick mode gives 2, the extra
                    // property and the first element of the first form.
                    String propertyName = encodedStrings[1] + form.getName() + "" + element.getName();
                    properties.add(new ObjectProperty(propertyName, String.class));
                    if (quickMode) {
                        break;
                    }
                }
                if (quickMode) {
                    break;
                }
            }
        } catch (Throwable exc) {
        }
        return properties;
    }
	
    /**
     * Only a one-character input is changed here; it ends up XORed with 0x5c and then again with
     * the position-0 key in xorToString, while longer inputs pass through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Decodes a string masked with a repeating five-key XOR.
	private static String xorToString(char[] encoded) {
        // The array is changed in place and the key is picked by index modulo 5, so index 7 uses
        // the case 2 key; interning makes equal results share one String instance.
        int keyLen = 5;
        int encodedLen = encoded.length;
        for (int i = 0; i < encodedLen; i++) {
            switch (i % keyLen) {
                case 0:
                    encoded[i] = (char) (encoded[i] ^ 0x2d);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x68);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x6e);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x23);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x5c);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
