/*
 * Background task that removes a named resource from a domain through DeleteReverseProxy, with a
 * localized title. execute starts the task and then asserts success, so callers learn of a failure
 * through the Throwable it throws.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.DeleteReverseProxy;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DeleteResourceTask extends BackgroundTask2 {

    /**
     * Computed once at class load and resolved through StringResource in the constructor.
     */
    private final static String titleKey = decode(toCharArray(""));

    public DeleteResourceTask(EventContext context, String domainName, String resourceName) {
        super(context, new StringResource(context, titleKey).toString(), new DeleteReverseProxy(context, domainName, resourceName));
    }

    /**
     * DeleteResourceAction relies on assertSuccess throwing, which keeps it from removing the
     * table row after a failed deletion.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a single-character input is XORed, using the key decode applies where i % 5 == 4.
     */
    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '7');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by i % 5; index 9, for example, takes the default
     * key. The result is interned.
     */
    private static String decode(char[] s) {
        for(int i = 0, l = s.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 55;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
