/*
 * Pushes domain auto-start settings to the Manager on a background task, then caches them in the
 * Registry. execute records the listener and the settings and starts the task. run fetches the
 * Manager and writes the settings through it before updating the Registry entry. Completion
 * reports onCompleted; cancellation and a closed error dialog report onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DomainsAutoStartTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public DomainsAutoStartTask(BackgroundTaskView taskView, ManagerErrorDialog manerrdlg) {
        super(taskView);

        Assert.notNull(manerrdlg);
        errorReporter = manerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // Once the error dialog is dismissed, the listener sees the same outcome as a
        // cancellation.
        listener.onCancelled(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(DomainsAutoStartListener listener, DomainsAutoStart domainsAutoStart) {
        // The listener and the settings must both be stored before start, because run and the
        // callbacks read them from the worker.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(domainsAutoStart);
        this.domainsAutoStart = domainsAutoStart;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys[1])).setDomainsAutostart(domainsAutoStart);
        // Here index 1 holds the Manager key and index 0 holds the key for the cached settings.
        // The cache is updated only if the remote call above returned normally.
        Registry.set(keys[0], domainsAutoStart);
    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception ex) {
        // The dialog receives the error, then it is shown with this task as its close listener.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final ManagerErrorDialog errorReporter;
    private DomainsAutoStartListener listener;
    private DomainsAutoStart domainsAutoStart;
     private static final String[] keys = {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))
     };
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        if(chars.length==1){
            // Only a one-character input is changed; any other length passes through unchanged.
            chars[0]^=0x3e;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with a fixed value picked by its index modulo 5, cycling
            // through five values; the string is then interned.
            int mod=i%5;
            int xorBy=mod==0?33:(mod==1?54:(mod==2?99:(mod==3?53:62)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
