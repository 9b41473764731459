/*
 * Sends an email service configuration to the Manager on a background task and caches the
 * descriptor in the Registry afterwards. execute stores a ConnectionCallback and the descriptor,
 * then starts the task. Success calls onSuccess; cancellation and a closed error dialog both call
 * onFailure. The listener therefore never learns which of those two cases happened.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class EmailServiceConfigTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public EmailServiceConfigTask(BackgroundTaskView taskView, ManagerErrorDialog manerrdlg) {
        super(taskView);

        Assert.notNull(manerrdlg);
        errorReporter = manerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // Dismissing the error dialog reports onFailure, the same call that taskCancelled makes.
        listener.onFailure(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(ConnectionCallback listener, EmailServiceDescriptor emailServiceDescriptor) {
        // Both values are checked and stored before start so the worker thread sees them.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(emailServiceDescriptor);
        this.emailServiceDescriptor = emailServiceDescriptor;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys[1])).setEmailServiceConfiguration(emailServiceDescriptor);
        // Index 0 is the Registry key for the cached descriptor and index 1 is the key for the
        // Manager. If the remote call throws, this write does not happen.
        Registry.set(keys[0], emailServiceDescriptor);
    }

    protected void taskCompleted() {
        listener.onSuccess(this);
    }

    protected void taskCancelled() {
        listener.onFailure(this);
    }

    protected void taskError(Exception ex) {
        // The dialog records the error, then it is shown with this task as its listener, so
        // closing it reaches onClose.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final ManagerErrorDialog errorReporter;
    private ConnectionCallback listener;
    private EmailServiceDescriptor emailServiceDescriptor;
     private static final String[] keys = {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))
     };
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        if(chars.length==1){
            // Only a single-character input is altered.
            chars[0]^=0x6b;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with one of five fixed values selected by its index modulo
            // 5, and the result is interned.
            int mod=i%5;
            int xorBy=mod==0?21:(mod==1?34:(mod==2?3:(mod==3?125:107)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
