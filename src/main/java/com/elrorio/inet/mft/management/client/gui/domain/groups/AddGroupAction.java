/*
 * Adds a new group to a server. It fetches the server's resource descriptors through a dispatched
 * ResourcesEvent and shows them in a FileDescriptorPanel inside a StandardDialog. The dialog is
 * shown again and again until the user cancels or a group is saved. Each group the user accepts is
 * checked against a copy of the table model's groups and stored with SaveGroupTask. Only then is
 * it appended and written back to the shared GroupTableModel; a duplicate or a failed save shows a
 * message and reopens the dialog.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction extends ContextAction
{
    /**
     * Built once when the class loads. Index 0 titles the dialog, 2 and 1 go to the ContextAction
     * constructor, and 3 and 4 go to the duplicate notice, so the order of entries must be kept.
     */
    private static final String[] keys = new String[] {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    private final GroupTableModel groupsModel;
    private final String serverName;

    public AddGroupAction(EventContext context, String serverName, GroupTableModel groupsModel)
    {
        super(context, keys[2], keys[1]);

        Assert.notNull(groupsModel);
        this.groupsModel = groupsModel;

        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent event)
    {
        // A mutable copy, so the shared model is replaced only after a successful save and stays
        // untouched on cancel or failure.
        List groups = new ArrayList(Arrays.asList(groupsModel.getGroups()));
        ResourcesEvent resourcesEvent = new ResourcesEvent(context, serverName);
        // The dispatched event's response is a separate ResourcesEvent that carries the server's
        // resources.
        ResourcesEvent resourcesEventResponse = resourcesEvent.dispatch();
        ResourceDescriptor[] resourceDescriptors = resourcesEventResponse.getResources();
        FileDescriptorPanel panel = new FileDescriptorPanel(context, resourceDescriptors);

        String title = new StringResource(context, keys[0]).toString();
        StandardDialog standardDialog = new StandardDialog(Registry.getFrame(), title, panel, context);

        // runDialog returns true on cancel, so cancelling ends the loop; a duplicate or a failed
        // save loops back and shows the same dialog and panel again.
        while (!runDialog(standardDialog))
        {
            Group group = panel.buildGroup();
            // contains compares with Group.equals, so a duplicate is never sent to the server.
            if (groups.contains(group))
            {
                notifyDuplicate(group);
                continue;
            }

            try
            {
                SaveGroupTask storeTask = new SaveGroupTask(context, serverName, group);
                storeTask.execute();

                // Reached only if execute returned without throwing; the return then ends the
                // retry loop.
                groups.add(group);
                groupsModel.setGroups(
                (Group[]) groups.toArray(new Group[groups.size()])
                );
                return;
            }
            catch (Throwable t)
            {
                // The error is reported and control falls back to the loop, which reopens the
                // dialog instead of leaving.
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports the cancel state; callers
     * read true as cancel.
     */
    private boolean runDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyDuplicate(Group group)
    {
        new Notification(context, keys[3], keys[4]).show(group.getName());
    }

    /**
     * A one-character input has its character XORed with the same constant decode uses for index 4
     * of its cycle; empty or longer input is returned unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // Each character is XORed with one of five constants chosen by its index mod 5, so the
        // cycle repeats every five characters; the result is interned.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
