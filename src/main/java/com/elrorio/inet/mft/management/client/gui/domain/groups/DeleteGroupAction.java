/*
 * Deletes the group selected in a sortable table. The view row is mapped to the model's base index
 * and the group is taken out of a copy of the model's list, and nothing more happens unless the
 * user confirms. After DeleteGroupTask succeeds, the shortened list replaces the model's groups.
 * The server's accounts are then fetched through AccountsEvent, and the group name is removed from
 * every account that lists it. Any failure is reported through ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteGroupAction extends ContextAction
{
    /**
     * Resource keys built when the class loads; the title and message keys feed the confirmation,
     * and the name and tooltip keys feed ContextAction.
     */
    private static final String confirmTitleKey = decode(toChars(""));
    private static final String nameKey = decode(toChars(""));
    private static final String tooltipKey = decode(toChars(""));
    private static final String confirmMessageKey = decode(toChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    private final String serverName;

    public DeleteGroupAction(EventContext context, String serverName, JTable table, GroupTableModel groupsModel)
    {
        super(context, nameKey, tooltipKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(groupsModel);
        this.groupsModel = groupsModel;
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent e)
    {
        int selectedRow = table.getSelectedRow();

        // With no selected row there is nothing to delete.
        if (selectedRow == -1)
        {
            return;
        }

        // The table's model must be a SortableTableModel, or the cast throws; the base index
        // undoes sorting so it matches the order of groupsModel.getGroups().
        int baseIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedRow);

        List groups = new ArrayList(Arrays.asList(groupsModel.getGroups()));

        // Removed only from the copy; if the user declines, the copy is dropped and the model is
        // unchanged.
        Group toDeletedGroup = (Group) groups.remove(baseIndex);
        if (!confirmDelete(toDeletedGroup))
        {
            return;
        }

        try
        {
            // If this throws, the model is not updated and the group stays listed.
            new DeleteGroupTask(context, serverName, toDeletedGroup.getName()).execute();

            // The model already shows the deletion when the account update starts, so an error
            // there leaves the model without the group.
            groupsModel.setGroups(
                (Group[]) groups.toArray(new Group[groups.size()])
            );


            AccountsEvent accountsEvent = new AccountsEvent(context, serverName);
            AccountsEvent accountEventResponse = accountsEvent.dispatch();
            Account[] accounts = accountEventResponse.getAccounts();
            for (Account account : accounts)
            {
                // Only accounts that list the deleted group are changed; the others are skipped.
                if (account.isMemberOfGroup(toDeletedGroup.getName()))
                {
                    account.removeGroup(toDeletedGroup.getName());
                }
            }
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmDelete(Group group)
    {
        // Passes the group name to the confirmation text; a true result means the user agreed.
        return new Confirmation(context, confirmTitleKey, confirmMessageKey).show(group.getName());
    }

    /**
     * A single-character input is XORed once with decode's index-4 constant; any other length
     * passes through unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // XORs each character with one of five constants picked by index mod 5, then interns the
        // string.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
