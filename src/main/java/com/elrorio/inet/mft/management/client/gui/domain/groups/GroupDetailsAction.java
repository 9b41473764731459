/*
 * Opens the membership view for the group selected in a sortable table. The constructor builds one
 * GroupMembersDialog and a progress dialog owned by it. It also builds a StoreAccountsTask that
 * reports errors over that dialog, and a GroupMembershipController tied to the server name. The
 * controller is kept for the action's lifetime, so each call reuses the same dialog.
 * actionPerformed maps the view row to the model's base index and has the controller load that
 * group by name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreAccountsTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JTable;

final class GroupDetailsAction extends ContextAction
{
    /**
     * Keys passed to ContextAction for the tooltip and name, made when the class loads.
     */
    private static final String tooltipKey = decode(toChars(""));
    private static final String nameKey = decode(toChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    /**
     * Created once per action, so every selection reuses it and the dialogs it was given.
     */
    private final GroupMembershipController presenter;

    public GroupDetailsAction(
        EventContext context, JTable table, String serverName, GroupTableModel groupsModel
    )
    {
        super(context, nameKey, tooltipKey);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(groupsModel);
        this.groupsModel = groupsModel;

        // Unlike table and groupsModel, serverName is not checked for null here.
        GroupMembersDialog groupMembersDialog = new GroupMembersDialog(Registry.getFrame(), context);
        IndeterminateProgressDialog loadTask = new IndeterminateProgressDialog(groupMembersDialog.getDialog(), true);
        StoreAccountsTask storeTask = new StoreAccountsTask(loadTask, new ManagerErrorDialog(groupMembersDialog.getDialog()));

        presenter = new GroupMembershipController(context, serverName, groupMembersDialog, storeTask);
    }

    public void actionPerformed(ActionEvent event)
    {
        int selectedRow = table.getSelectedRow();
        // With no selected row nothing is loaded.
        if (selectedRow == -1)
        {
            return;
        }

        // The cast needs a SortableTableModel; the base index matches the order of
        // groupsModel.getGroups() and not the sorted view.
        int baseIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedRow);
        // A read-only lookup, so the group array is only wrapped and not copied.
        Group selectedGroup = Arrays.asList(groupsModel.getGroups()).get(baseIndex);
        // The controller gets only the group's name and does its own loading.
        presenter.loadGroup(selectedGroup.getName());
    }

    /**
     * A one-character input is XORed with decode's fifth-position constant first; other lengths
     * pass unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // XORs each character with one of five constants by index mod 5 and interns the string.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
