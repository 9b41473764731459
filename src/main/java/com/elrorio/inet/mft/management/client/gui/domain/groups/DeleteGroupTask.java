/*
 * Runs a server-side group deletion as a background task. The job is the management-layer
 * DeleteGroupTask with the same simple name, so it is written with its full package. execute is
 * called by DeleteGroupAction, which treats a normal return as success.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DeleteGroupTask extends BackgroundTask2
{
    /**
     * The resource key for the task's title, turned into text with StringResource in the
     * constructor.
     */
    private static final String titleKey = decode(toChars(""));

    public DeleteGroupTask(EventContext context, String domainName, String groupName)
    {
        // The title is resolved once here, using the caller's context, before the job is handed to
        // BackgroundTask2.
        super(context, new StringResource(context, titleKey).toString(), new com.elrorio.inet.mft.management.DeleteGroupTask(context, domainName, groupName));
    }

    public void execute() throws Throwable
    {
        // assertSuccess comes after start, so a failed job reaches the caller as a thrown
        // Throwable rather than being silently ignored.
        start();
        assertSuccess();
    }

    /**
     * A one-character input is first XORed with decode's fifth-position constant; other lengths
     * are unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Decodes an obfuscated resource key.
    private static String decode(char[] chars)
    {
        // XORs each character with the constant for its index mod 5 and interns the string it
        // builds.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
