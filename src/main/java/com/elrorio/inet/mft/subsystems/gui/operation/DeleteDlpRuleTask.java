/*
 * Deletes one DlpRule from a named domain in the background and reports the outcome to a listener.
 * launch stores the listener, domain and rule, each of which must be non-null, and then starts the
 * task. run fetches a Manager from the Registry and deletes the rule by name. On success the rule
 * is handed back to the listener, and a cancel reports failure. An error is shown in the error
 * dialog, and failure is reported once that dialog calls onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class DeleteDlpRuleTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorView;
    /**
     * This field and the two below stay null until launch sets them, so launch must run before any
     * callback fires.
     */
    private DlpRuleListener listener;
    private String domainName;
    private DlpRule rule;

    /**
     * The Registry key for the Manager, built once when the class loads by the two helpers below.
     */
    private static final String registryKey = xorString(xorChars(""));

    public static DeleteDlpRuleTask create(Component owner) {
        return new DeleteDlpRuleTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
    }

    public DeleteDlpRuleTask(BackgroundTaskView view, ManagerErrorDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    @Override
    public void onClose(DetailedErrorDialog messageDialog) {
        // The dialog is hidden before the listener is told, so the listener sees it already
        // dismissed.
        messageDialog.hide();
        listener.onFailure(this);
    }

    public void launch(DlpRuleListener listener, String domainName, DlpRule rule) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rule);
        this.rule = rule;
        start();
    }

    /**
     * Only the rule's name goes to the Manager. The rule object itself is kept so that
     * taskCompleted can pass it back.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).deleteDlpRule(domainName, rule.getName());
    }

    @Override
    protected void taskCompleted() {
        listener.onSuccess(this, rule);
    }

    @Override
    protected void taskCancelled() {
        listener.onFailure(this);
    }

    @Override
    protected void taskError(Exception ex) {
        // The exception is handed to the dialog first, and then the dialog is shown with this task
        // as its close listener. Failure reaches the listener only through onClose.
        errorView.handleError(ex);
        errorView.show(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with a constant. Any other input is returned
        // unchanged.
        if (chars.length == 1)
            chars[0] ^= '8';
        return chars;
    }

    private static String xorString(char[] enc) {
        for (int i = 0, enc_length = enc.length; i < enc_length; i++) {
            // XORs each character in place with one of five values, chosen by its index modulo 5,
            // and then interns the result.
            enc[i] ^= (i % 5 == 0 ? 15 : (i % 5 == 1 ? '2' : (i % 5 == 2 ? 'W' : (i % 5 == 3 ? 'B' : '8'))));
        }
        return new String(enc).intern();
    }
}
