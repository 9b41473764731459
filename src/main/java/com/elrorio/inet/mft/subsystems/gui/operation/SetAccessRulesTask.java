/*
 * Replaces a domain's IP access rules in the background through a Manager fetched from the
 * Registry. launch needs a non-null listener, domain name and rule array before it starts the
 * task. Success and cancellation are reported to the listener directly. Errors are shown in the
 * error dialog, and the listener hears of the failure only when that dialog calls onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class SetAccessRulesTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    private AccessRulesListener listener;
    private String domainName;
    /**
     * launch keeps the caller's array reference without copying it, so changes made to that array
     * before run executes reach the Manager.
     */
    private IPAccessRule[] rules;

    /**
     * The Registry key for the Manager, built once when the class loads.
     */
    private static final String registryKey = xorString(xorChars(""));

    public SetAccessRulesTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    @Override
    public void onClose(DetailedErrorDialog messageDialog) {
        // The dialog is hidden before the listener hears of the failure.
        messageDialog.hide();
        listener.onFailure(this);
    }

    public void launch(AccessRulesListener listener, String domainName, IPAccessRule[] rules) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
        start();
    }

    /**
     * The whole array goes in a single call, so the domain's rules are set together rather than
     * one by one.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).setAccessRules(domainName, rules);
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
        // The exception is loaded into the dialog, and then the dialog is shown with this task as
        // its close listener.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant.
        if (chars.length == 1)
            chars[0] ^= 'c';
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // XORs each character in place with one of five values, chosen by its index modulo 5.
            enc[i] ^= (i % 5 == 0 ? '\"' : (i % 5 == 1 ? 'd' : (i % 5 == 2 ? '|' : (i % 5 == 3 ? '|' : 'c'))));
        }
        return new String(enc).intern();
    }
}
