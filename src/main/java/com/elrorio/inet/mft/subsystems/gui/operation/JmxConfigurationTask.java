/*
 * Applies a JmxServiceConfiguration in the background. create builds the task with a modal
 * indeterminate progress dialog and a manager error dialog for an owner component. launch stores a
 * non-null listener and configuration, then starts the task. run sends the configuration to a
 * Manager fetched from the Registry and then stores it in the Registry under a second key. Success
 * and cancellation go to the listener, and errors go to the error dialog, which reports failure
 * through onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class JmxConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    private JmxConfigurationListener listener;
    private JmxServiceConfiguration config;

    /**
     * Element 1 is the Registry key for the Manager. Element 0 is the key under which the applied
     * configuration is stored.
     */
    private static final String[] keys = new String[] {
            xorString(xorChars("")),
            xorString(xorChars("")) };


    /**
     * A convenience factory that ties both dialogs to the same owner component.
     */
    public static JmxConfigurationTask create(Component owner) {
        return new JmxConfigurationTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
    }

    public JmxConfigurationTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    /**
     * The dialog is hidden first, and then the listener receives onFailure.
     */
    public void onClose(DetailedErrorDialog error) {
        error.hide();
        listener.onFailure(this);
    }

    public void launch(JmxConfigurationListener listener, JmxServiceConfiguration config) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(config);
        this.config = config;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(keys[1]);
        // If the Manager rejects the configuration, the exception skips the Registry update, so
        // the Registry is never left holding a configuration that was not applied.
        manager.setJmxServiceConfiguration(config);
        Registry.set(keys[0], config);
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
        // The dialog gets the exception before it is shown. It then calls this task's onClose,
        // which reports the failure.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant. Inputs of any other length pass
        // through.
        if (chars.length == 1)
            chars[0] ^= '\\';
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // Each character is XORed in place with one of five values, chosen by its index modulo
            // 5. The result is interned.
            enc[i] ^= (i % 5 == 0 ? 'd' : (i % 5 == 1 ? 'x' : (i % 5 == 2 ? '.' : (i % 5 == 3 ? '^' : '\\'))));
        }
        return new String(enc).intern();
    }
}
