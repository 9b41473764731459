/*
 * Adds a resource to a domain from a GUI action. actionPerformed shows an AddResourceDialog and
 * reads the chosen descriptor. It rejects descriptors already in the ResourceTableModel, then
 * checks the server license and runs a SaveResourceTask before adding the descriptor to the model.
 * Inside the endless loop the method returns only on cancel, on a null descriptor or after a
 * successful save, so a refused license or a failed save brings the dialog back. The action's
 * texts come from a static label table built at class load by the two private helpers.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Context action which adds a new resource to the domain. Performs the following logic:
 * <ul>
 *  <li>
 *  	Shows the resource selection dialog
 *  </li>
 *  <li>
 *  	Checks if the selected resource is already present in the domain. If so, notifies the user and shows the selection dialog again
 *  </li>
 *  <li>
 *  	Otherwise checks if the server license allows resources
 *  </li>
 *  <li>
 *  	Stores the descriptor of the selected resource on the server and adds it to the table model
 *  </li>
 * </ul>
 * @see AddResourceDialog
 * @see Notification#show(Object)
 */
final class AddResourceAction extends ContextAction {

    /**
     * Table model shared with the panel. New descriptors are checked against it, and they are
     * appended to it only after the server save succeeded.
     */
    private final ResourceTableModel model;
    /**
     * Domain passed to SaveResourceTask so the resource is stored under this domain on the server.
     */
    private final String domainName;

    /**
     * Built once at class load. Entries 5 and 4 go to the ContextAction constructor, 1 and 0 to
     * the duplicate notification, and 2 and 3 to the license notification.
     */
    private final static String[] labels = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
    };

    /**
     * Both references are checked up front so later runs of the action never work with a null
     * domain name or model.
     */
    public AddResourceAction(EventContext context, String domainName, ResourceTableModel model) {
        super(context, labels[5], labels[4]);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Read once per invocation so every pass through the loop treats duplicates the same way.
        // When the flag is false, a duplicate sends the user back to the dialog. When it is true,
        // the duplicate notice is shown and the code still goes on to the license check and the
        // save.
        boolean controlFlag = DefaultPanelHost.controlFlag;
        // The same dialog object is shown again on every retry.
        AddResourceDialog addResourceDialog = new AddResourceDialog(context);
        do {
            // A cancel ends the action without touching the server or the model.
            if(isSelectionCancelled(addResourceDialog))
                return;
            ResourceDescriptor descriptor = addResourceDialog.getDescriptor();
            // A dialog that returns no descriptor also ends the action without saving.
            if(descriptor == null) {
                return;
            }

            if(model.hasDescriptor(descriptor)) {
                new Notification(context, labels[1], labels[0], JOptionPane.ERROR_MESSAGE).show(descriptor);
                if(!controlFlag) {
                    continue;
                }
            }

            // The short-circuit order matters: the save runs only when the license permits
            // resources, and the model changes only after the save returned normally. Either
            // failure has already shown its own message, and the loop then shows the dialog again.
            if(checkDescriptorAllowed() && saveResource(descriptor)) {
                model.addDescriptor(descriptor);
                return;
            }

        } while(true);
    }


    /**
     * Shows the dialog, disposes it once setVisible returns, and then reads the cancel state from
     * the disposed dialog.
     */
    private boolean isSelectionCancelled(AddResourceDialog addResourceDialog) {
        addResourceDialog.setVisible(true);
        addResourceDialog.dispose();
        return addResourceDialog.isCanceled();
    }

    /**
     * execute throws when the store fails. Any Throwable is fired as an ErrorEvent and turned into
     * false, which makes the caller retry.
     */
    private boolean saveResource(ResourceDescriptor descriptor) {
        try {
            new SaveResourceTask(context, domainName, descriptor).execute();
            return true;
        } catch(Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    /**
     * True only when the server parameters allow ResourceServiceDescriptor. Otherwise it shows the
     * license type in an error notification. A Throwable while reading the parameters is reported
     * and counts as not allowed.
     */
    private boolean checkDescriptorAllowed() {
        try {
            if(!Registry.getServerParameters().allowsDescriptor(ResourceServiceDescriptor.class)) {
                new Notification(context, labels[2], labels[3], JOptionPane.ERROR_MESSAGE).show(Registry.getServerParameters().getLicense().getType());
                return false;
            }

            return true;
        } catch(Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        return false;
    }

    /**
     * Copies the text into a char array. A one-character input gets one extra XOR with the key
     * that xorToString uses where i % 5 == 4; longer inputs are returned unchanged.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 26);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so index 7 uses the case 2
     * key. It then builds and interns the string. The array passed in is overwritten.
     */
    private static String xorToString(char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 26;
                    break;
            }
            text[i] = (char) (text[i] ^ key);
        }
        return new String(text).intern();
    }

}
