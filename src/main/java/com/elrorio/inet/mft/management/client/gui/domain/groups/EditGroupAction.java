/*
 * Edits the group selected in a sortable table. The row is mapped to the model's base index and
 * the group is lifted out of a copy of the model's list. The server's resource names are fetched
 * through ResourcesEvent and shown, with the group, in a GroupDetailsPanel inside a fixed-size
 * dialog. If the user does not cancel, the rebuilt group is saved with SaveGroupTask and put back
 * at the same index before the list replaces the model's groups. Unlike adding, a failed save is
 * reported once and the dialog is not reopened.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction
{
    /**
     * Resource keys made when the class loads; the title key is formatted with the group's name.
     */
    private static final String titleKey = decode(toChars(""));
    private static final String nameKey = decode(toChars(""));
    private static final String tooltipKey = decode(toChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    private final String serverName;

    public EditGroupAction(EventContext context, String serverName, JTable table, GroupTableModel groupsModel)
    {
        super(context, nameKey, tooltipKey);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(groupsModel);
        this.groupsModel = groupsModel;

        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent event)
    {

        int selectedRow = table.getSelectedRow();

        // With no row selected there is no group to edit.
        if (selectedRow == -1)
        {
            return;
        }

        // The cast needs a SortableTableModel; getBaseIndex turns the sorted view row into a
        // position in groupsModel.getGroups().
        int baseIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedRow);

        List groups = new ArrayList(Arrays.asList(groupsModel.getGroups()));
        // Taken out of the copy only, so cancelling leaves the model as it was.
        Group group = (Group) groups.remove(baseIndex);

        ResourcesEvent resourcesEvent = new ResourcesEvent(context, serverName);
        ResourcesEvent resourcesEventResponse = resourcesEvent.dispatch();
        String[] resourceNames = resourcesEventResponse.getResourceNames();

        GroupDetailsPanel panel = new GroupDetailsPanel(context, serverName, group, resourceNames);

        // The group name fills the title's placeholder, if any, in the title text.
        String title = new StringResource(context, titleKey).toString(group.getName());
        StandardDialog standardDialog = new StandardDialog(Registry.getFrame(), title, panel, context);
        // Packing is turned off so the explicit 500 by 400 size below is kept.
        standardDialog.setPacked(false);
        standardDialog.setSize(new Dimension(500, 400));

        if (runDialog(standardDialog))
        {
            return;
        }

        // The panel builds the new state from what the user entered; no duplicate check is made
        // against other groups.
        Group updatedGroup = panel.buildGroup();

        try
        {
            SaveGroupTask storeTask = new SaveGroupTask(context, serverName, updatedGroup);
            storeTask.execute();

            // Inserting at baseIndex keeps the group at its old position in the base order.
            groups.add(baseIndex, updatedGroup);

            groupsModel.setGroups(
                (Group[]) groups.toArray(new Group[groups.size()])
            );
        }
        catch (Throwable t)
        {
            // The model was not replaced, so the table keeps the group as it was before the edit.
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it after setVisible returns, and returns true when it was
     * canceled.
     */
    private boolean runDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A single-character input gets one extra XOR with decode's index-4 constant; other inputs are
     * returned unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // Each character is XORed with a constant chosen by its index mod 5; the built string is
        // interned.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
