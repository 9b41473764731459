/*
 * Edits the account template in the selected table row and stores it. It maps the selected view
 * row to a model index, gathers the domain's logins, groups, resource names and key aliases, and
 * opens an AccountTemplateDialog on the template. A built template is stored through a
 * TaskPerformer task first; only if that succeeds is the table model updated and an
 * AccountTemplateEvent dispatched with the full template list. Failures are reported as
 * ErrorEvent, and a failed save shows the dialog again.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.StoreAccountTemplate;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction2 extends ContextAction {
    /**
     * Index 0 is the action name and 1 its description, 2 is the dialog title template and 3 is
     * the caption passed to TaskPerformer while saving.
     */
    private static final String[] strings = new String[] { decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")) };

    private final JTable table;
    private final AccountTemplateTableModel accountStore;
    private final String domainName;

    public EditAccountAction2(EventContext context, String domainName, JTable table, AccountTemplateTableModel accountStore) {
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountStore);
        this.accountStore = accountStore;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedIndex = table.getSelectedRow();
        // With no row selected there is nothing to edit.
        if (selectedIndex == -1) {
            return;
        }
        SortableTableModel sortable = (SortableTableModel)table.getModel();
        // Converts the view row to the model row because sorting can reorder rows; the table's
        // model must be a SortableTableModel or the cast fails.
        selectedIndex = sortable.getBaseIndex(selectedIndex);
        try {
            AccountTemplate template = accountStore.getTemplate(selectedIndex);
            // Every lookup happens before the dialog opens, so if any of them throws, the outer
            // handler reports the error and no dialog is shown.
            String[] accountLogins = AccountUtils.getAccountLogins(domainName, context);
            Group[] groups = AccountUtils.getGroups(domainName, context);
            ResourcesEvent resourcesAction = new ResourcesEvent(context, domainName);
            String[] resourceNames = resourcesAction.dispatch().getResourceNames();
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, domainName, accountLogins, groups, getKeyAliases(), resourceNames, template);
            dialog.setTitle(new StringResource(context, strings[2]).toString(template.getName()));
            // Repeats until showEditor returns true or a save succeeds; a failed save is reported
            // and the same dialog instance is shown again.
            while (true) {
                if (showEditor(dialog)) {
                    return;
                }
                AccountTemplate updated = dialog.buildTemplate();
                try {
                    // Storing comes first so that the local model and listeners change only when
                    // the store task completes without throwing.
                    saveTemplate(updated);
                    accountStore.replaceTemplate(selectedIndex, updated);
                    // Listeners receive the whole updated list, not just the changed template.
                    new AccountTemplateEvent(context, domainName, accountStore.getTemplates()).dispatch();
                    return;
                }
                catch (Throwable x) {
                    new ErrorEvent(context, x, true).fire();
                }
            }
        }
        catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    private void saveTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        // start throws ExecutionException when the store task fails, and the retry loop in
        // actionPerformed catches it.
        new TaskPerformer(
                Registry.getFrame(), new StringResource(context, strings[3]).toString(), true,
                new AbstractTask[]{new StoreAccountTemplate(context, domainName, template)}).start();
    }

    private boolean showEditor(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The confirmed flag is read after dispose, so it must survive closing; the same instance
        // may be shown again by the retry loop.
        return dialog.isConfirmed();
    }

    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            // Certificate aliases come first, followed by public key aliases.
            List<String> headers = CollectionTools.list(keys.getCertificates().getAliases());
            headers.addAll(CollectionTools.list(keys.getPublicKeys().getAliases()));
            return headers.toArray(new String[headers.size()]);
        }
        catch (Exception e) {
            // If the keys cannot be read, the editor still opens, with no aliases to choose from.
            return new String[0];
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x32; } return chars; }

    /**
     * XORs each character in place with a five-entry key chosen by position c % 5, then interns
     * the result.
     */
    private static String decryptString(char[] masked) { for (int c = 0, sz = masked.length; c < sz; ++c) { masked[c] ^= new char[] { 23, 59, 121, 7, 50 }[c % 5]; } return new String(masked).intern(); }
}
