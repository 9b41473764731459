/*
 * Context action that creates an account template for a server. It loads existing logins, groups,
 * resource names and key aliases, and opens an AccountTemplateDialog titled from a string
 * resource. Each pass through the loop builds a template from the dialog and checks it against the
 * table model for duplicates. It stores the template with a StoreAccountTemplate task run by a
 * TaskPerformer, then adds it to the model and dispatches an AccountTemplateEvent. Errors during
 * one pass are reported and the loop goes on; errors while loading data end the action.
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
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.List;

final class NewAccountAction extends ContextAction {

    private final AccountTemplateTableModel model;
    private final String serverName;
    /**
     * Used by position. 4 and 3 are the label and description, 5 the dialog title key, 2 the task
     * title key, 1 the notification title and 0 the duplicate message.
     */
    private static final String[] strings = {xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")), xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")), xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))};

    public NewAccountAction(EventContext context, String serverName, AccountTemplateTableModel model) {
        super(context, strings[4], strings[3]);
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent event) {
        // Read from AccountDetailsDialog.breakFlag. While it is zero, a duplicate template sends
        // the loop back to the dialog instead of storing it.
        int flag = AccountDetailsDialog.breakFlag;
        try {
            String[] logins = AccountUtils.getAccountLogins(serverName, context);
            Group[] groups = AccountUtils.getGroups(serverName, context);
            String[] resources = new ResourcesEvent(context, serverName).dispatch().getResourceNames();
            // Groups are passed as Group objects here, with no conversion to names.
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, serverName, logins, groups, getKeyAliases(), resources);
            dialog.setTitle(new StringResource(context, strings[5]).toString());
            // runTemplateDialog returns isConfirmed, so the body runs after each run not reported
            // as confirmed, and the loop ends on the first run reported as confirmed.
            while (!runTemplateDialog(dialog)) {
                try {
                    // If buildTemplate throws, the inner catch reports the error and the loop
                    // shows the dialog again.
                    AccountTemplate template = dialog.buildTemplate();
                    if (model.containsTemplate(template)) {
                        notifyAlreadyExists(template);
                        if (flag == 0) continue;
                    }
                    // TaskPerformer.start declares ExecutionException. If it throws, the template
                    // is neither added to the model nor announced.
                    runCreateTask(template);
                    model.addTemplate(template);
                    // The event carries the model's whole template list after the addition, not
                    // only the new template.
                    new AccountTemplateEvent(context, serverName, model.getTemplates()).dispatch();
                    return;
                }
                catch (Throwable e) {
                    new ErrorEvent(this.context, e, true).fire();
                }
            }
        }
        catch (Throwable e) {
            new ErrorEvent(this.context, e, true).fire();
        }
    }

    private void runCreateTask(AccountTemplate account) throws TaskPerformer.ExecutionException {
        new TaskPerformer(Registry.getFrame(), new StringResource(context, strings[2]).toString(), true, new AbstractTask[]{new StoreAccountTemplate(context, serverName, account)}).start();
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was confirmed.
     */
    private boolean runTemplateDialog(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isConfirmed();
    }

    private void notifyAlreadyExists(AccountTemplate account) {
        // The template's name is the single argument formatted into the duplicate message.
        new Notification(this.context, strings[1], strings[0]).show(account.getName());
    }

    /**
     * Lists certificate aliases followed by public key aliases, keeping duplicates. Any exception
     * yields an empty array, so the dialog can still open.
     */
    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            List aliases = CollectionTools.list(keys.getCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getPublicKeys().getAliases()));
            return (String[]) aliases.toArray(new String[aliases.size()]);
        }
        catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0xA; other lengths pass through.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0xA);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String xorToString(char[] chars) {
        // Rewrites the array in place with the key chosen by index % 5. For example, index 2 uses
        // key 55, and index 4 keeps the default 10.
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (length > index) {
            char current = buffer[index];
            int position = index % 5;
            int key = 10;
            switch (position) {
                case 0: {
                    key = 48;
                    break;
                }
                case 1: {
                    key = 50;
                    break;
                }
                case 2: {
                    key = 55;
                    break;
                }
                case 3: {
                    key = 1;
                }
            }
            chars[index] = (char)(current ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
