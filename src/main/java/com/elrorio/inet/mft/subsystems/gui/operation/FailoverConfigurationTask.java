/*
 * Applies a FailoverServiceConfiguration in the background. launch stores a non-null listener and
 * configuration, then starts the task. run sends the configuration to a Manager fetched from the
 * Registry and then records the same object in the Registry under a second key. Success and
 * cancellation go to the listener, and errors go to the error dialog, which reports failure
 * through onClose.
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

public class FailoverConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    private FailoverConfigurationListener listener;
    private FailoverServiceConfiguration config;

    /**
     * Two Registry keys built when the class loads. Element 1 locates the Manager, and element 0
     * is where the applied configuration is stored.
     */
    private static final String[] registryKey = new String[] {
            xorString(xorChars("")),
            xorString(xorChars("")) };


    public FailoverConfigurationTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    /**
     * The error dialog is hidden before the listener is told about the failure.
     */
    public void onClose(DetailedErrorDialog error) {
        error.hide();
        listener.onFailure(this);
    }

    /**
     * The listener and configuration must be set before start, because run and the callbacks read
     * them.
     */
    public void launch(FailoverConfigurationListener listener, FailoverServiceConfiguration config) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(config);
        this.config = config;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey[1]);
        // The Manager call comes first. If it throws, the Registry.set below is skipped, so the
        // Registry holds the new configuration only after the Manager accepted it.
        manager.setFailoverServiceConfiguration(config);
        Registry.set(registryKey[0], config);
    }

    @Override
    protected void taskCompleted() {
        listener.onSuccess(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onFailure(this);
    }

    @Override
    protected void taskError(Exception ex) {
        // The exception is handed to the dialog first, and the dialog is then shown with this task
        // as its close listener.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant.
        if (chars.length == 1)
            chars[0] ^= 9;
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // XORs each character in place with one of five values, chosen by its index modulo 5,
            // and interns the result.
            enc[i] ^= (i % 5 == 0 ? 't' : (i % 5 == 1 ? 20 : (i % 5 == 2 ? '*' : (i % 5 == 3 ? ';' : 9))));
        }
        return new String(enc).intern();
    }
}
