/*
 * Saves one named service's Configuration through the Manager in Registry and reports back to a
 * ServiceConfigurationListener. create builds a task with an IndeterminateProgressDialog and a
 * ManagerErrorDialog on a parent component. saveServiceConfiguration stores the listener, service
 * name and configuration, then calls start; run passes the name and configuration to
 * setServiceConfiguration. Success returns the configuration to the listener, while cancellation
 * or closing the error dialog reports onServiceConfigurationCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ServiceConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private ServiceConfigurationListener listener;
    private String name;
    private Configuration configuration;
    /**
     * Computed once at class initialization; run uses it to fetch the Manager from Registry.
     */
    private static final String managerKey = decodeKey(toKeyChars(""));

    public static ServiceConfigurationTask create(Component parent) {
        // Unlike the create methods of the log search tasks, this passes true as the second
        // IndeterminateProgressDialog argument.
        return new ServiceConfigurationTask(
            new IndeterminateProgressDialog(parent, true),
                new ManagerErrorDialog(parent));
    }

    public ServiceConfigurationTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onServiceConfigurationCancelled(this);
    }

    /**
     * The service name is stored in the name field, and all three arguments go through
     * Assert.notNull before start is called.
     */
    public void saveServiceConfiguration(ServiceConfigurationListener listener,
    String serviceName, Configuration configuration) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serviceName);
        this.name = serviceName;

        Assert.notNull(configuration);
        this.configuration = configuration;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(managerKey);
        manager.setServiceConfiguration(name, configuration);
    }

    @Override
    protected void taskCompleted() {
        // Hands back the same Configuration object given to saveServiceConfiguration, not a value
        // read back from the Manager.
        listener.onServiceConfigurationSaved(this, configuration);
    }

    @Override
    protected void taskCancelled() {
        listener.onServiceConfigurationCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.handleError(e);
        errorReporter.show(this);
    }

    // Unmasks the first character of a single-character constant.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        // Each character is XORed with a mask chosen by index % 5, so index 5 reuses the case-0
        // mask of index 0.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
