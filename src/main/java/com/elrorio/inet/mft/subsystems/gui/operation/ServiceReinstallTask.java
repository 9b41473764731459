/*
 * Replaces one descriptor of a named service with another and starts the replacement, through the
 * Manager in the Registry. create builds the task with a progress dialog and a ManagerErrorDialog
 * for an owner. configure sets the service name and the two descriptors and starts the task. run
 * deletes, adds and starts in that order, each step skipped when its descriptor is null. The hooks
 * notify a ServiceReinstallListener, and closing the error dialog is reported as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ServiceReinstallTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Computed at class load by fromXorChars and used to fetch the Manager in run.
     */
    private static final String registryKey = fromXorChars(toCharArrayXor(""));

    /**
     * The returned task has no listener or data yet, so configure must come before it can report
     * anything.
     */
    public static ServiceReinstallTask create(Component owner) {
        return new ServiceReinstallTask(
                new IndeterminateProgressDialog(owner, true),
                new ManagerErrorDialog(owner)
        );
    }

    private final ManagerErrorDialog errorDisplay;

    private ServiceReinstallListener listener;
    private String serviceName;
    private ServiceDescriptor oldService;
    private ServiceDescriptor newService;

    public ServiceReinstallTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Hides the error dialog and reports the task as cancelled, which closes out a failed
     * reinstall.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Only the listener and service name are asserted non-null; either descriptor may be null,
     * which turns run into a delete-only or an add-and-start-only operation.
     */
    public void configure(ServiceReinstallListener listener, String serviceName, ServiceDescriptor oldService, ServiceDescriptor newService) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.oldService = oldService;
        this.newService = newService;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The steps run in a fixed order: the old descriptor is removed before the new one is
        // added, and a start is attempted only after the add has returned. A ManagerException at
        // any step stops the later ones, so a failed add leaves the old service already deleted.
        Manager manager = (Manager)Registry.get(registryKey);
        removeOldService(manager);
        addNewService(manager);
        startNewService(manager);
    }

    /**
     * With a null oldService there is nothing to delete and the method returns immediately.
     */
    private void removeOldService(Manager manager) throws Manager.ManagerException {
        if (oldService != null) {
            manager.deleteService(serviceName, oldService);
        }
    }

    /**
     * With a null newService this step is skipped, as is startNewService.
     */
    private void addNewService(Manager manager) throws Manager.ManagerException {
        if(newService != null) {
            manager.addService(serviceName, newService);
        }
    }

    /**
     * Uses the same newService as the add step, so only a descriptor that was just added gets
     * started.
     */
    private void startNewService(Manager manager) throws Manager.ManagerException {
        if(newService != null) {
            manager.startService(serviceName, newService);
        }
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorDisplay.handleError(e);
        errorDisplay.show(this);
    }

    // Decodes an obfuscated string constant
    private static char[] toCharArrayXor(String s) {
        // Only a one-character input is altered, by XOR with 0x19; other inputs keep their chars.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // The key follows index mod 5; for example, index 7 gives 7 % 5 = 2 and key 19, and index
        // 5 wraps back to key 63.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
