/*
 * Applies a batch change to a named service through the Manager in the Registry: it removes old
 * service descriptors, applies configurations, then adds new descriptors. create builds the task
 * with a progress dialog and a ManagerErrorDialog for an owner, and configure supplies the arrays
 * and starts it. The three private steps run in that fixed order inside run. The outcome reaches a
 * ServiceBatchUpdateListener, and an error is shown in the dialog, whose closing is reported as a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.util.logging.Logger;

public class ServiceBatchUpdateTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Both keys are built by fromXorChars at class load; index 0 looks up the Manager, and index 1
     * names the logger created in the constructor.
     */
    private static final String[] registryKeys = new String[]{
            fromXorChars(toCharArrayXor("")),
            fromXorChars(toCharArrayXor(""))
    };

    /**
     * Both dialogs are parented to the owner; configure must still be called to give the task its
     * data and start it.
     */
    public static ServiceBatchUpdateTask create(Component owner) {
        return new ServiceBatchUpdateTask(
                new IndeterminateProgressDialog(owner, true),
                new ManagerErrorDialog(owner)
        );
    }

    private final ManagerErrorDialog errorDisplay;
    private final Logger logger;

    private ServiceBatchUpdateListener listener;
    private String serviceName;
    private ServiceDescriptor[] oldServices;
    private ServiceDescriptor[] newServices;
    private Configuration[] configurations;

    public ServiceBatchUpdateTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
        this.logger = Logger.getLogger(registryKeys[1]);
    }

    /**
     * Closing the error dialog hides it and reports cancellation, so a failed batch ends in
     * onCancelled.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Each array must be non-null but may be empty, and null entries inside the descriptor arrays
     * are allowed; start() is called last so that run sees all five fields.
     */
    public void configure(
            ServiceBatchUpdateListener listener,
            String serviceName,
            ServiceDescriptor[] oldServices,
            ServiceDescriptor[] newServices,
            Configuration[] configurations
    ) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(oldServices);
        this.oldServices = oldServices;
        Assert.notNull(newServices);
        this.newServices = newServices;
        Assert.notNull(configurations);
        this.configurations = configurations;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(registryKeys[0]);
        // Deletions happen before configurations and additions, so an old and a new descriptor for
        // the same service do not coexist. An exception at any step stops the rest and is not
        // undone, so earlier deletions or configuration changes stay applied.
        removeServices(manager);
        applyConfigurations(manager);
        addServices(manager);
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

    /**
     * Skips null entries; for example, an array of {a, null, b} deletes only a and b, in array
     * order.
     */
    private void removeServices(Manager manager) throws Exception {
        for (ServiceDescriptor service : oldServices) {
            if (service != null) {
                manager.deleteService(serviceName, service);
            }
        }
    }

    /**
     * Unlike the descriptor loops, this one has no null check, so every entry is passed to the
     * Manager as is.
     */
    private void applyConfigurations(Manager manager) throws Exception {
        for (Configuration configuration : configurations) {
            manager.setServiceConfiguration(serviceName, configuration);
        }
    }

    /**
     * Adds the non-null descriptors in order, after the configurations have been applied.
     */
    private void addServices(Manager manager) throws Exception {
        for (ServiceDescriptor service : newServices) {
            if (service != null) {
                manager.addService(serviceName, service);
            }
        }
    }

    // Decodes an obfuscated string constant
    private static char[] toCharArrayXor(String s) {
        // Only a single-character input is changed, by XOR with 0x1b.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5; for example, index 7 gives 7 % 5 =
        // 2 and key 51, and index 4 uses the default key 27.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
