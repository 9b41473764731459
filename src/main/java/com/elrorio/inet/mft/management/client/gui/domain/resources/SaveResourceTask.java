/*
 * Background task that stores a resource descriptor in a domain through StoreReverseProxy, with a
 * localized title. execute starts the task and asserts success, so failures reach callers as
 * Throwables. Both AddResourceAction and EditResourceAction save through it and update their table
 * model only after it returns normally.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.StoreReverseProxy;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class SaveResourceTask extends BackgroundTask2 {

    private final static String titleKey = decode(toCharArray(""));

    public SaveResourceTask(EventContext context, String domainName, ResourceDescriptor resource) {
        super(context, new StringResource(context, titleKey).toString(), new StoreReverseProxy(context, domainName, resource));
    }

    /**
     * assertSuccess throws when the store failed. The add and edit actions use that to skip their
     * model updates.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is XORed, with the key decode uses where i % 5 == 4.
     */
    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'd');
        }
        return chars;
    }

    /**
     * In-place XOR of each char with a key chosen by i % 5, followed by interning; the argument
     * array is overwritten.
     */
    private static String decode(char[] s) {
        for(int i = 0, l = s.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 100;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
