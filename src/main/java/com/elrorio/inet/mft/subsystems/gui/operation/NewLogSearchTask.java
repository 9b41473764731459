/*
 * Submits a LogSearch for one domain to the manager service in the Registry and notifies a
 * NewLogSearchListener when it finishes. launch stores the listener, domain name and search before
 * start(), because run reads them. run passes them to newLogSearch and keeps no result, so
 * onCompleted carries only the task. Errors go to the ManagerErrorDialog, which is shown with this
 * task as its listener, and closing that dialog through onClose reports onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class NewLogSearchTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ManagerErrorDialog errorHandler;
    /**
     * Null until launch; onClose and the task* hooks call it, so launch must run first.
     */
    private NewLogSearchListener listener;
    private String domainName;
    private LogSearch logSearch;

    /**
     * Builds the progress view and the error dialog against the same source component; the
     * listener is still supplied later through launch.
     */
    public static NewLogSearchTask create(Component source) {
        return new NewLogSearchTask(new IndeterminateProgressDialog(source, true), new ManagerErrorDialog(source));
    }

    public NewLogSearchTask(BackgroundTaskView v, ManagerErrorDialog errorHandler) {
        super(v);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void launch(NewLogSearchListener listener, String domainName, LogSearch logSearch) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(logSearch);
        this.logSearch = logSearch;
        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).newLogSearch(domainName, logSearch);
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
        if (buf.length == 1) buf[0] ^= 0x37;
        return buf;
    }
    /**
     * Each character is XORed with the key for its position modulo five, then the result is
     * interned.
     */
    private static String xorToString(char[] buf) {
        for (int i = 0; i < buf.length; i++) {
            int key;
            switch (i % 5) { case 0: key = 50; break; case 1: key = 37; break; case 2: key = 12; break; case 3: key = 56; break; default: key = 55; break; }
            buf[i] ^= key;
        }
        return new String(buf).intern();
    }
}
