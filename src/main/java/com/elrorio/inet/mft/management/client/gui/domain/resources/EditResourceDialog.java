/*
 * Dialog for editing an existing descriptor. ResourceFormBuilder builds a form for the descriptor,
 * and the form's provider goes into a DelegatingResourcePanel with localized name and value
 * labels. The title is formatted with the descriptor's name. getDescriptor reads the edited result
 * back through the ResourceEditor type.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class EditResourceDialog extends StandardDialog {

    /**
     * All three keys are computed at class load. The title key is later formatted with the
     * descriptor's name, while the other two label the panel.
     */
    private final static String nameLabelKey = fromXorChars(toXorChars(""));
    private final static String valueLabelKey = fromXorChars(toXorChars(""));
    private final static String titleKey = fromXorChars(toXorChars(""));

    public EditResourceDialog(EventContext context, ResourceDescriptor descriptor) {
        // The title is passed empty here because setTitle replaces it with the descriptor's name
        // right after construction.
        super(Registry.getFrame(), "", 
        		new DelegatingResourcePanel(
        			context, 
        			new StringResource(context, nameLabelKey).toString(), 
        			new StringResource(context, valueLabelKey).toString(), 
        			new ResourceFormBuilder(context, descriptor).buildForm().getProvider()),
        	context);
        setTitle(new StringResource(context, titleKey).toString(descriptor.getName()));
        packed = false;
        setSize(470, 600);
    }

    public ResourceDescriptor getDescriptor() {
        // The content passed to the superclass is a DelegatingResourcePanel. The cast to
        // ResourceEditor fails at runtime unless that panel is one.
        ResourceEditor resourceEditor = (ResourceEditor) getContent();
        return resourceEditor.getDescriptor();
    }

    /**
     * Only a single-character input is XORed, with the key fromXorChars uses where i % 5 == 4.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 10);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by i % 5, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
