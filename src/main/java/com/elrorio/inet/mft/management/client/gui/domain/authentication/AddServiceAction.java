/*
 * Button action that switches a domain's authentication service to the one chosen in an
 * AuthenticationPanel. actionPerformed runs a fixed sequence: the license check on the chosen
 * descriptor class, then the ServiceStartupGuard check, then a CreateServiceTask carrying the old
 * and new descriptors, then syncing the panel's remembered service, and finally launchIfStarted on
 * the guard. Any Throwable along the way is caught and reported by firing an ErrorEvent instead of
 * propagating.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceStartupGuard;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class AddServiceAction extends ContextAction {
    private final AuthenticationPanel authPanel;

    public AddServiceAction(EventContext context, AuthenticationPanel authPanel) {
        // Keys 3 and 2 go to ContextAction; keys 1 and 0 are used by the license notification.
        super(context, resourceKeys[3], resourceKeys[2]);
        Assert.notNull(authPanel);
        this.authPanel = authPanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The license check comes before the startup guard, so a disallowed descriptor shows
            // only the license notification.
            if (!isDescriptorAllowed()) {
                return;
            }

            ServiceStartupGuard serviceStartupGuard = new ServiceStartupGuard(context, authPanel.getDomainName());
            if (!serviceStartupGuard.isAllowed()) {
                return;
            }

            ServiceDescriptor selectedService = authPanel.getSelectedService();
            // Null means the choice panel reports its input as not correct, and the action then
            // does nothing.
            if (selectedService == null) {
                return;
            }

            CreateServiceTask task =
                    new CreateServiceTask(context, authPanel.getDomainName(), authPanel.getService(), selectedService);
            // execute6 calls start and then assertSuccess. If that throws, the catch below fires
            // an ErrorEvent, and both syncSelectedService and launchIfStarted are skipped.
            task.execute6();
            authPanel.syncSelectedService();

            serviceStartupGuard.launchIfStarted();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Asks Registry's server parameters whether the descriptor's class is allowed. On refusal it
     * shows the notification with the descriptor's toString and the license type, then returns
     * false.
     */
    private boolean isDescriptorAllowed() throws Throwable {
        ServiceDescriptor selectedService = authPanel.getSelectedService();
        if (!Registry.getServerParameters().allowsDescriptor(selectedService.getClass())) {
            showLicenseError(selectedService.toString(), Registry.getServerParameters().getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void showLicenseError(String descriptorName, String licenseName) {
        (new Notification(context, resourceKeys[1], resourceKeys[0])).show(new Object[]{descriptorName, licenseName});
    }

    private static final String[] resourceKeys;

    static {
        String[] strs = new String[4];
        strs[0] = xorToString(toMaskedChars(""));
        strs[1] = xorToString(toMaskedChars(""));
        strs[2] = xorToString(toMaskedChars(""));
        strs[3] = xorToString(toMaskedChars(""));
        resourceKeys = strs;
    }

    /**
     * A one-character literal is XORed with 125; longer ones pass through for xorToString.
     */
    private static char[] toMaskedChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 125);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String xorToString(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key cycles every five characters, so index 5 reuses the index 0 key.
            switch (i % 5) {
                case 0: {
                    c2 = 'G';
                    break;
                }
                case 1: {
                    c2 = '5';
                    break;
                }
                case 2: {
                    c2 = '=';
                    break;
                }
                case 3: {
                    c2 = 'x';
                    break;
                }
                default: {
                    c2 = '}';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }
}
