/*
 * Asks the Manager, on a background task, to test a log service described by a ServiceDescriptor,
 * and reports only whether the test finished. The static create method builds the task with an
 * indeterminate progress dialog and a remote error dialog, both tied to one component. execute
 * stores the listener and the descriptor and starts the task. Nothing is cached afterwards.
 * Success reports onCompleted; cancellation and a closed error dialog report onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class TestLogServiceTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public static TestLogServiceTask create(Component comp) {
        // The progress view and the error dialog are both built against the same component passed
        // in.
        return new TestLogServiceTask(new IndeterminateProgressDialog(comp, false), new RemoteErrorDialog(comp));
    }

    public TestLogServiceTask(BackgroundTaskView taskView, RemoteErrorDialog remerrdlg) {
        super(taskView);

        Assert.notNull(remerrdlg);
        errorReporter = remerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // A failed test reaches the listener as onCancelled only after the error dialog is
        // dismissed.
        listener.onCancelled(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(TestLogServiceListener listener, ServiceDescriptor serviceDescriptor) {
        // Both arguments are checked and stored before start, because run and the callbacks read
        // them from the worker thread.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys)).testLogService(serviceDescriptor);
    }

    protected void taskCompleted() {
        // Completion only means testLogService returned without throwing; no result value is
        // passed on.
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception ex) {
        // The remote error dialog records the exception, then it is shown with this task as its
        // listener, which leads to onClose.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final RemoteErrorDialog errorReporter;
    private TestLogServiceListener listener;
    private ServiceDescriptor serviceDescriptor;
    /**
     * This is the Registry key for the Manager, computed once at class load.
     */
    private static final String keys = decodeChars(toXorChars(""));
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        // Only a one-character input is altered.
        if(chars.length==1){
            chars[0]^=0x39;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with one of five fixed values chosen by its index modulo 5,
            // and the result is interned.
            int mod=i%5;
            int xorBy=mod==0?34:(mod==1?24:(mod==2?49:(mod==3?113:57)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
