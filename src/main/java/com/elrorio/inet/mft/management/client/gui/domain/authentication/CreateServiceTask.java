/*
 * Background task that changes a domain's service from an old descriptor to a new one. The
 * constructor hands BackgroundTask2 a localized title and a ServiceUpdateCommand built from the
 * context, the domain name and both descriptors. execute6 calls start and then assertSuccess, and
 * lets any Throwable reach the caller; AddServiceAction turns such a Throwable into an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class CreateServiceTask extends BackgroundTask2 {

    public CreateServiceTask(EventContext ctx, String domainName, ServiceDescriptor oldService, ServiceDescriptor newService) {
        // The title is resolved once, here, through the context.
        super(ctx, new StringResource(ctx, titleKey).toString(), new ServiceUpdateCommand(ctx, domainName, oldService, newService, true));
    }

    public void execute6() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Resource key for the task title, set by the static initializer.
     */
    private static final String titleKey;

    /**
     * A one-character literal is XORed with 2; longer ones pass through for decode.
     */
    private static char[] toCharArray(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 2);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String decode(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key repeats every five characters, so index 9 takes the same key as index 4.
            switch (i % 5) {
                case 0: {
                    c2 = ':';
                    break;
                }
                case 1: {
                    c2 = '\006';
                    break;
                }
                case 2: {
                    c2 = '0';
                    break;
                }
                case 3: {
                    c2 = ';';
                    break;
                }
                default: {
                    c2 = '\002';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }    static {
        titleKey = decode(toCharArray(""));
    }
}
