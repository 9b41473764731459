/*
 * Background task that updates a named service by running a ServiceUpdateCommand built from the
 * old and new ServiceDescriptor, with a localized title looked up through the event context.
 * runAndAwait calls start and only then assertSuccess, whose Throwable, if any, propagates to the
 * caller; calling assertSuccess without start first would check a task that never ran.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceConfigTask extends BackgroundTask2 {

    /**
     * Resource key for the task title, produced at class load by prepareChars and decodeChars.
     */
    private static final String titleKey = decodeChars(prepareChars(""));

    public ServiceConfigTask(EventContext eventContext,
                             String serviceName,
                             ServiceDescriptor oldServiceDescr,
                             ServiceDescriptor newServiceDescr) {
        // The title is resolved to text once here, so a later change of locale does not affect
        // this task.
        super(eventContext,
                new StringResource(eventContext, titleKey).toString(),
                new ServiceUpdateCommand(eventContext, serviceName, oldServiceDescr, newServiceDescr, true));
    }

    public void runAndAwait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A one-character input has its character XORed with a fixed mask; empty or longer inputs are
     * returned as they are.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Each character is XORed with a key chosen by its position modulo 5; the key cycle
            // repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // The result is interned so equal strings share one instance.
        return new String(chars).intern();
    }
}
