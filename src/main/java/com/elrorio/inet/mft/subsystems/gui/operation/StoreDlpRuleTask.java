/*
 * Stores one DlpRule for a named domain through the manager service in the Registry and reports to
 * a StoreDlpRuleListener. create builds a task whose progress view and error dialog share the
 * caller's component. launch then stores the listener, domain name and rule before start(),
 * because run reads both values for storeDlpRule. Success reports onCompleted and cancellation
 * onCancelled. An exception goes to the ManagerErrorDialog, which is shown with this task as its
 * listener, and closing it through onClose also reports onCancelled.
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

public class StoreDlpRuleTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorHandler;
    private StoreDlpRuleListener listener;
    private String domainName;
    /**
     * Assigned only in launch and forwarded unchanged to storeDlpRule by run.
     */
    private DlpRule dlpRule;

    /**
     * Passes false to IndeterminateProgressDialog, whereas NewLogSearchTask.create passes true;
     * the listener is not bound until launch.
     */
    public static StoreDlpRuleTask create(Component source) {
        return new StoreDlpRuleTask(new IndeterminateProgressDialog(source, false), new ManagerErrorDialog(source));
    }

    public StoreDlpRuleTask(BackgroundTaskView v, ManagerErrorDialog errorHandler) {
        super(v);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void launch(StoreDlpRuleListener listener, String domainName, DlpRule dlpRule) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(dlpRule);
        this.dlpRule = dlpRule;
        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).storeDlpRule(domainName, dlpRule);
    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception exception) {
        errorHandler.handleError(exception);
        errorHandler.show(this);
    }

    // Registry key of the manager service, stored obfuscated
    private final static String managerKey = xorToString(toXorChars(""));
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= 0x65;
        return buf;
    }
    /**
     * XORs each character with a key picked by its position modulo five, then interns the
     * resulting string.
     */
    private static String xorToString(char[] buf) {
        for (int i = 0; i < buf.length; i++) {
            int key;
            switch (i % 5) { case 0: key = 78; break; case 1: key = 91; break; case 2: key = 81; break; case 3: key = 99; break; default: key = 101; break; }
            buf[i] ^= key;
        }
        return new String(buf).intern();
    }
}
