/*
 * Stores one group on a server as a background task, wrapping a StoreGroup job in BackgroundTask2
 * with a title taken from a resource. Both AddGroupAction and EditGroupAction use it and change
 * the table model only after execute returns without throwing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.management.StoreGroup;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class SaveGroupTask extends BackgroundTask2
{
    /**
     * The resource key for the task title, resolved through StringResource when each task is
     * built.
     */
    private static final String titleKey = decode(toChars(""));

    public SaveGroupTask(EventContext context, String domainName, Group group)
    {
        // The domain name and group go to the StoreGroup job, which does the actual storing.
        super(context, new StringResource(context, titleKey).toString(), new StoreGroup(context, domainName, group));
    }

    public void execute() throws Throwable
    {
        // assertSuccess after start makes a failed store reach the caller as a thrown Throwable.
        start();
        assertSuccess();
    }

    /**
     * A one-character input is XORed with decode's fifth-position constant; empty and longer
     * inputs are unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // XORs each character with one of five constants chosen by index mod 5 and interns the
        // string.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
