/*
 * Deletes the account template selected in a sortable table. actionPerformed maps the view row to
 * the model index and asks for confirmation. It runs a DeleteAccountTemplateTask through a
 * TaskPerformer on the main frame, removes the row, and dispatches an AccountTemplateEvent
 * carrying the remaining templates. Any failure is fired as an ErrorEvent, and the model is left
 * unchanged when the task throws.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTemplateAction extends ContextAction {

    /**
     * Texts used by index: 0 is the task title, 1 and 2 are the confirmation title and message, 3
     * is the action description and 4 is the action name.
     */
    private static final String[] strings = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))
    };

    private final JTable table;
    private final AccountTemplateTableModel templates;
    private final String accountsId;

    public DeleteTemplateAction(EventContext context, String accountsId, JTable table, AccountTemplateTableModel templates) {
        super(context, strings[4], strings[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templates);
        this.templates = templates;
        Assert.notNull(accountsId);
        this.accountsId = accountsId;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        // The view row is converted to the model index, because a sorted table can show rows in a
        // different order from the model.
        row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
        AccountTemplate template = templates.getTemplate(row);
        if (!confirmDelete(template)) return;
        try {
            runDeleteTask(template);
            // The row is removed only after the task returns, using the model index computed
            // before the confirmation dialog.
            templates.removeTemplate(row);
            // Listeners receive the full list of remaining templates, not the removed one.
            new AccountTemplateEvent(context, accountsId, templates.getTemplates()).dispatch();
        } catch (Throwable ignore) {
            new ErrorEvent(context, ignore, true).fire();
        }
    }

    private void runDeleteTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
        // start throws ExecutionException when the task fails, which makes the caller skip the
        // model update and report the error.
        new TaskPerformer(Registry.getFrame(), new StringResource(context, strings[0]).toString(), true, new AbstractTask[]{
                new DeleteAccountTemplateTask(context, accountsId, template.getName())
        }).start();

    }

    private boolean confirmDelete(AccountTemplate template) {
        return new Confirmation(context, strings[1], strings[2]).show(template.getName());
    }


    // First step of decoding an obfuscated string literal.
    private static char[] toMaskedChars(String input) {
        char[] raw = input.toCharArray();

        if (raw.length == 1) raw[0] = (char) (raw[0] ^ 0x65);
        return raw;

    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString(final char[] full) {
        final int length = full.length;
        char[] part = full;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 101;
                    break;
            }
            part[i] = (char) (part[i] ^ key);
        }
        return new String(part).intern();
    }

}
