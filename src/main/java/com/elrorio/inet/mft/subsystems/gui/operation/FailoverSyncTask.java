/*
 * Has the Manager in the Registry sync server state from another manager described by a
 * FailoverServiceConfiguration. configure stores the listener and configuration and starts the
 * task. run unpacks the configuration into a single syncServerState call. The hooks notify a
 * FailoverSyncListener, and an error is shown in a ManagerErrorDialog whose closing is reported as
 * a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class FailoverSyncTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Computed at class load by fromXorChars; run uses it to look up the Manager.
     */
    private static final String registryKey = fromXorChars(toCharArrayXor(""));

    private final ManagerErrorDialog errorDisplay;

    private FailoverSyncListener listener;
    private FailoverServiceConfiguration failoverConfig;

    public FailoverSyncTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Turns the closing of the error dialog into onCancelled for the listener, which ends a failed
     * sync.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Only the configuration object itself is asserted non-null; its nested values are first read
     * in run, after start().
     */
    public void configure(FailoverSyncListener listener, FailoverServiceConfiguration failoverConfig) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(failoverConfig);
        this.failoverConfig = failoverConfig;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // Host, port, connection timeout, username and password all come from the nested manager
        // configuration, which is fetched again for each argument; the IP substitutor and
        // force-start flag come from the outer configuration, and a null manager configuration
        // would throw here and reach taskError.
        manager.syncServerState(
                failoverConfig.getManagerConfiguration().getHost(),
                failoverConfig.getManagerConfiguration().getPort(),
                failoverConfig.getManagerConfiguration().getConnectionTimeout(),
                failoverConfig.getManagerConfiguration().getUsername(),
                failoverConfig.getManagerConfiguration().getPassword(),
                failoverConfig.getIpSubstitutor(),
                failoverConfig.isForceStart()
        );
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
        // Only a single-character input is changed, by XOR with 0x4d.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5; for example, index 7 gives 7 % 5 =
        // 2 and key 127, and index 3 uses key 76.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
