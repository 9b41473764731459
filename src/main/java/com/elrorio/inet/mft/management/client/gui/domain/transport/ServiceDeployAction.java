/*
 * Deploys a DomainPanel's service changes. actionPerformed checks the panel input, the license
 * permission for each table service and a ServiceStartupGuard. It then hands the original
 * descriptors, the edited descriptors and the configurations to a ServiceBatchUpdateTask, with
 * itself as the listener. When the task completes, onCompleted applies the panel's changes and
 * calls launchIfStarted on the guard. Cancellation does nothing. The editor field carries the
 * guard from actionPerformed to onCompleted, so a completion must follow an action that reached
 * the configure call.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceStartupGuard;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceBatchUpdateListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceBatchUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDeployAction extends ContextAction implements ServiceBatchUpdateListener{

    public ServiceDeployAction(EventContext context, DomainPanel panel) {
        super(context, labels[2], labels[3]);
        Assert.notNull(panel);
        this.panel = panel;
        // The runner is created once, with the frame taken from Registry, and is reused by every
        // deploy this action starts.
        runner = ServiceBatchUpdateTask.create(Registry.getFrame());
    }

    private final DomainPanel panel;
    private final ServiceBatchUpdateTask runner;
    private ServiceStartupGuard editor;

    public void actionPerformed(ActionEvent e) {
        if (!panel.isInputValid())
            return;

        // Any Throwable from validation, the guard or configure is fired as an ErrorEvent instead
        // of escaping the action handler.
        try {

            if (!validateDescriptors())
                return;

            // Each run stores a new guard, which replaces the one from the previous deploy.
            editor = new ServiceStartupGuard(context, panel.getPanelName());
            if (!editor.isAllowed())
                return;

            // Original descriptors come from the panel's stored services. Actual descriptors come
            // from its table, so the task receives the state before and after the edit.
            ServiceDescriptor originalDescriptors[] = panel.getServiceDescriptors();
            ServiceDescriptor actualDescriptors[] = panel.getTableServices();
            Configuration initialConfigurations[] = panel.getConfigurations();
            runner.configure(
                this, panel.getPanelName(),
                originalDescriptors, actualDescriptors, initialConfigurations);
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    public void onCompleted(ServiceBatchUpdateTask builder) {
        panel.applyChanges();
        editor.launchIfStarted();
    }

    public void onCancelled(ServiceBatchUpdateTask builder) {
    }

    /**
     * Returns false at the first table service whose class the server parameters do not allow,
     * after showing a license error with that descriptor's text and the license type. An empty
     * table returns true. With a nonzero snapshot, only the first service is checked.
     */
    private boolean validateDescriptors() throws Throwable {

        int guard = TransportEvent.guardFlag;
        ServiceDescriptor services[] = panel.getTableServices();
        for (int i = 0; i < services.length; i++) {
            ServiceDescriptor descriptor = services[i];
            if (!Registry.getServerParameters().allowsDescriptor(descriptor.getClass())) {
                showLicenseError(
                    descriptor.toString(), Registry.getServerParameters().getLicense().getType());
                return false;
            }
            if (guard != 0)
                break;
        }
        return true;
    }

    /**
     * The service name and the license type are passed as the notification's two message
     * arguments.
     */
    private void showLicenseError(String name, String type) {
        new Notification(context, labels[0], labels[1], 0)
            .show(new Object[] {name, type});
    }

    /**
     * Indexes 2 and 3 are the action's name and description. Indexes 0 and 1 feed the license
     * notification.
     */
    private static final String labels[] = {
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars("")),
        xorToString(toMaskedChars(""))
    };

    /**
     * Returns the source as chars. A single character gets the key used at the fifth cycle
     * position.
     */
    static private char[] toMaskedChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 97;
            return chars;
        }

    /**
     * Changes the array in place with five XOR keys chosen by index mod 5 and returns the interned
     * string.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 50;
                    break;
                case 1:
                    res[i] ^= 121;
                    break;
                case 2:
                    res[i] ^= 74;
                    break;
                case 3:
                    res[i] ^= 63;;
                    break;
                default:
                    res[i] ^= 97;
            }
            return new String(res).intern();
        }

}
