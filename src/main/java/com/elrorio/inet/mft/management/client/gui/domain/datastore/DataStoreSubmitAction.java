/*
 * Pushes an edited data store descriptor to the server. actionPerformed runs a fixed sequence and
 * stops early on any false or null result: license check, startup guard, descriptor validation,
 * permission request, an update task waited on, a local save, the guard's relaunch, and finally a
 * DataStoreChangedEvent. A PermissionException shows a notification, and any other Throwable is
 * reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceStartupGuard;
import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DataStoreSubmitAction extends ContextAction {

    private final DatastoreDomain owner;
    private static final String[] labels;

    static {
        // Six strings: 0 and 1 go to ContextAction, 2 and 3 are the license warning's title and
        // message, and 5 and 4 are the permission notification's title and message.
        labels = new String[]{
                xorToString(toMaskedChars("")),
                xorToString(toMaskedChars("")),
                xorToString(toMaskedChars("")),
                xorToString(toMaskedChars("")),
                xorToString(toMaskedChars("")),
                xorToString(toMaskedChars(""))
        };
    }

    public DataStoreSubmitAction(EventContext context, DatastoreDomain owner) {
        super(context, labels[1], labels[0]);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!checkLicense()) return;
            ServiceStartupGuard guard = new ServiceStartupGuard(context, owner.getPanelName());
            // The same guard instance is kept so that launchIfStarted runs on it once the save has
            // finished.
            if (!guard.isAllowed()) return;
            ServiceDescriptor descriptor = owner.getValidDescriptor();
            if (descriptor == null) return;
            // A refusal that surfaces as PermissionException lands in the first catch block,
            // before any update is sent.
            new ServicePermissionEvent(context, "", descriptor, owner).requirePermission();
            // Sends the owner's current descriptor as the old value and the validated one as the
            // new value. A failure thrown from executeAndWait skips the save, the relaunch and the
            // change event.
            new DataStoreUpdateTask(context, owner.getPanelName(), owner.getDescriptor(), descriptor).executeAndWait();
            owner.saveDescriptor();
            guard.launchIfStarted();
            new DataStoreChangedEvent(context, owner.getPanelName()).publish();
        } catch (PermissionException exception) {
            new Notification(context, labels[5], labels[4], 2).show();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    /**
     * Asks the owner for a valid descriptor and checks its class against the server parameters. If
     * the class is not allowed, it shows the warning with the descriptor text and the license type
     * and returns false.
     */
    private boolean checkLicense() throws Throwable {
        ServiceDescriptor descriptor = owner.getValidDescriptor();
        if (!Registry.getServerParameters().allowsDescriptor(descriptor.getClass())) {
            showLicenseWarning(descriptor.toString(), Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }

    private void showLicenseWarning(String service, String licenseType) {
        // The service text and the license type are passed to the notification as arguments, in
        // that order.
        new Notification(context, labels[2], labels[3]).show(new Object[]{service, licenseType});
    }

    /**
     * Only a one-character literal is XORed first, with 89; all other literals are unchanged.
     */
    private static char[] toMaskedChars(String literal) {
        char[] data = literal.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 89);
        }
        return data;
    }

    // XORs each character with a five-step repeating key
    private static String xorToString(char[] data) {
        // The keys by i % 5 are 99, 116, 123, 63 and 89. For example, index 4 uses 89.
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 89;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
