/*
 * Dialog under the application frame that hosts a DefaultResourcePanel for picking a resource,
 * with a localized title and a fixed size of 470 by 600. After it closes, callers read the chosen
 * descriptor from the panel. The title key is computed at class load by the two private helpers.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Dialog which shows a
 * {@link com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultResourcePanel}
 * for choosing a new resource.
 */
final class AddResourceDialog extends StandardDialog {

    /**
     * Resolved against the event context through StringResource in the constructor.
     */
    private final static String titleKey = fromXorChars(toXorChars(""));

    public AddResourceDialog(EventContext context) {
        super(Registry.getFrame(), new StringResource(context, titleKey).toString(), new DefaultResourcePanel(context, true), context);
        packed = false;
        setSize(470, 600);
    }

    /**
     * Casts the content back to DefaultResourcePanel, the type handed to the superclass
     * constructor. The cast holds as long as the content is not replaced.
     */
    public ResourceDescriptor getDescriptor() {
        DefaultResourcePanel panel = (DefaultResourcePanel) getContent();
        return panel.getDescriptor();
    }

    /**
     * A single-character input is XORed with the same key fromXorChars uses for positions where i
     * % 5 == 4. Other lengths pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 46);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by i % 5; for example, index 5 reuses the case
     * 0 key. The result is interned.
     */
    private static String fromXorChars(char[] chars) {
        for(int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
