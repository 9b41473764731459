/*
 * Background task that runs a ServiceBatchCommand for one domain. The command is built from the
 * added descriptors, the promoted descriptors and their initial configurations. The task's title
 * is resolved through StringResource from a constant built by the two static helpers. execute
 * starts the work and then checks its outcome, and it declares Throwable for whatever that check
 * raises.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.ServiceBatchCommand;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceTransferTask extends BackgroundTask2 {

    public ServiceTransferTask(
        EventContext context, String domain,
        ServiceDescriptor[] addedDescriptors,
        ServiceDescriptor[] promotedDescriptors, Configuration[] initialConfigurations)
    {
        // The command is built inside the super call, so the arrays are handed to
        // ServiceBatchCommand as given, and the task owns only that command.
        super(context, new StringResource(context, title).toString(),
            new ServiceBatchCommand(
                context, domain, addedDescriptors, promotedDescriptors, initialConfigurations));
    }

    public void execute() throws Throwable {
        // start comes before assertSuccess, because the check looks at the outcome of the run that
        // start launched.
        start();
        assertSuccess();
    }

    private static final String title = decode(toCharArray(""));

    /**
     * Returns the source as chars, XORing a lone character with the key of index 4 in the cycle.
     */
    static private char[] toCharArray(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 80;
            return chars;
        }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the result
     * to produce the title constant.
     */
    static private String decode(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 80;
                    break;
                case 1:
                    res[i] ^= 82;
                    break;
                case 2:
                    res[i] ^= 79;
                    break;
                case 3:
                    res[i] ^= 13;;
                    break;
                default:
                    res[i] ^= 80;
            }
            return new String(res).intern();
        }

}
