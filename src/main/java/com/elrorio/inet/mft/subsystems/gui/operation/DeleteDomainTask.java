/*
 * Deletes a named domain in the background through a Manager fetched from the Registry. launch
 * needs a non-null listener and domain name before it starts the task. Success and cancellation go
 * straight to the listener. An error is shown in the error dialog, and failure is reported when
 * that dialog calls onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DeleteDomainTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    /**
     * These fields are null until launch sets them, so every callback relies on launch having run
     * first.
     */
    private DomainListener listener;
    private String domainName;

    /**
     * The Registry key for the Manager, built once when the class loads.
     */
    private static final String registryKey = xorString(xorChars(""));

    public DeleteDomainTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    @Override
    public void onClose(DetailedErrorDialog messageDialog) {
        // The dialog is hidden first, and then the listener is told that the task failed.
        messageDialog.hide();
        listener.onFailure(DeleteDomainTask.this);
    }

    public void launch(DomainListener listener, String domainName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        start();
    }

    /**
     * Any exception from deleteDomain goes to taskError rather than to the listener.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteDomain(domainName);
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
        // The error is loaded into the dialog before it is shown, and this task is registered as
        // the listener for its close.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant.
        if (chars.length == 1)
            chars[0] ^= ')';
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // XORs each character in place with one of five values, chosen by its index modulo 5.
            enc[i] ^= (i % 5 == 0 ? 'p' : (i % 5 == 1 ? '/' : (i % 5 == 2 ? 'h' : (i % 5 == 3 ? '=' : ')'))));
        }
        return new String(enc).intern();
    }
}
