/*
 * Loads a server's groups as a background task built on BackgroundTask2, around a LoadGroups job.
 * execute starts the job, checks it succeeded, and returns the task itself. A caller can therefore
 * chain execute().getGroups() and reach the groups only after a successful load.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.management.LoadGroups;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class LoadGroupsTask extends BackgroundTask2
{
    /**
     * The resource key for the task title, resolved through StringResource in the constructor.
     */
    private static final String titleKey = decode(toChars(""));

    public LoadGroupsTask(EventContext context, String domainName)
    {
        // The LoadGroups job is handed to the superclass, which keeps it in the inherited job
        // field that getGroups reads.
        super(context, new StringResource(context, titleKey).toString(), new LoadGroups(context, domainName));
    }

    public Group[] getGroups()
    {
        // The cast holds because the constructor always passes a LoadGroups job; call this after
        // execute returns so the load has finished.
        return ((LoadGroups) job).getGroups();
    }

    public LoadGroupsTask execute() throws Throwable
    {
        // If the job failed, assertSuccess throws to the caller and the task is not returned.
        start();
        assertSuccess();
        return this;
    }

    /**
     * Only a one-character input is changed here, XORed with decode's index-4 constant.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // XORs each character with the constant for its index mod 5, then interns the result.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
