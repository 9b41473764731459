/*
 * Asks the Manager, on a background task, to test a reverse proxy described by a
 * ResourceDescriptor, and reports whether the call finished. execute stores the listener and the
 * descriptor, then starts the task. run makes a single Manager call and caches nothing. Success
 * calls onCompleted; cancellation and a dismissed error dialog call onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestReverseProxyTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public TestReverseProxyTask(BackgroundTaskView taskView, RemoteErrorDialog remerrdlg) {
        super(taskView);

        Assert.notNull(remerrdlg);
        errorReporter = remerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // Closing the error dialog finishes a failed test with the same callback as a
        // cancellation.
        listener.onCancelled(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(TestReverseProxyListener listener, ResourceDescriptor resourceDescriptor) {
        // The listener and the descriptor are set before start so the worker can read them.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys)).testReverseProxy(resourceDescriptor);
    }

    protected void taskCompleted() {
        // Completion only means testReverseProxy returned without throwing; nothing from the call
        // is passed on.
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception ex) {
        // The remote error dialog records the exception, then it is shown with this task as its
        // close listener.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final RemoteErrorDialog errorReporter;
    private TestReverseProxyListener listener;
    private ResourceDescriptor resourceDescriptor;
    public static int count=0;
    /**
     * This is the Registry key for the Manager, built once at class load.
     */
    private static final String keys = decodeChars(toXorChars(""));
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        // Only an input of length one is changed here.
        if(chars.length==1){
            chars[0]^=0x55;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with one of five fixed values selected by its index modulo
            // 5; the string is then interned.
            int mod=i%5;
            int xorBy=mod==0?115:(mod==1?47:(mod==2?43:(mod==3?99:85)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
