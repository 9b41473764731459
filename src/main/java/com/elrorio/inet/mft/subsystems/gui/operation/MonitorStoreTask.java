/*
 * Stores a DirectoryMonitor for a named service through the Manager held in the Registry. The
 * create factory builds the task with a progress dialog and a ManagerErrorDialog for an owner
 * component. configure then supplies the listener, service name and monitor and starts the task.
 * run makes one storeMonitor call, and the hooks notify a MonitorStoreListener, with the closing
 * of the error dialog reported as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class MonitorStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Built at class load by fromXorChars and used in run to find the Manager.
     */
    private static final String registryKey = fromXorChars(toCharArrayXor(""));

    /**
     * Both dialogs share the given owner; the task built here still needs configure before it does
     * anything.
     */
    public static MonitorStoreTask create(Component owner) {
        return new MonitorStoreTask(
                new IndeterminateProgressDialog(owner, false),
                new ManagerErrorDialog(owner)
        );
    }

    private final ManagerErrorDialog errorDisplay;
    private MonitorStoreListener listener;
    private String serviceName;
    private DirectoryMonitor monitor;

    public MonitorStoreTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Hides the error dialog and sends onCancelled, so after a failure the listener is told the
     * task was cancelled.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Listener, service name and monitor must all be non-null and are stored before start()
     * triggers the work.
     */
    public void configure(MonitorStoreListener listener, String serviceName, DirectoryMonitor monitor) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(monitor);
        this.monitor = monitor;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // Any exception from the Manager skips taskCompleted and goes to taskError.
        manager.storeMonitor(serviceName, monitor);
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
        // Only a one-character input is altered, by XOR with 0x70; longer or shorter input is
        // returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // The key repeats every five chars; for example, index 7 gives 7 % 5 = 2 and key 40, and
        // index 9 uses the default key 112.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
