/*
 * Opens the Manager fetched from the Registry in the background. launch needs only a non-null
 * listener before it starts. Success and cancellation go to that listener. An error is shown in
 * the error dialog, and failure is reported once the dialog calls onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class StartServiceTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    /**
     * Null until launch sets it, so every callback depends on launch having been called first.
     */
    private StartServiceListener listener;

    /**
     * The Registry key for the Manager, built once when the class loads.
     */
    private static final String registryKey = xorString(xorChars(""));

    public StartServiceTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    @Override
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        // The dialog is hidden first, and then the failure is passed on.
        detailedErrorDialog.hide();
        listener.onFailure(this);
    }

    public void launch(StartServiceListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // Any exception from open goes to taskError, not to the listener.
        manager.open();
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
        // The exception is handed to the dialog before it is shown, with this task as its close
        // listener.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant.
        if (chars.length == 1)
            chars[0] ^= 6;
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // XORs each character in place with one of five values, chosen by its index modulo 5,
            // and interns the result.
            enc[i] ^= (i % 5 == 0 ? 'u' : (i % 5 == 1 ? ',' : (i % 5 == 2 ? '%' : (i % 5 == 3 ? '.' : 6))));
        }
        return new String(enc).intern();
    }
}
