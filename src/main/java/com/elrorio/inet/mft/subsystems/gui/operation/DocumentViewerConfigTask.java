/*
 * Sends a document viewer configuration to the Manager on a background task, then caches the same
 * configuration in the Registry. execute stores the listener and the configuration and starts the
 * task. run looks up the Manager under the first key and stores the configuration under the
 * second. Success reports onCompleted, while cancellation and a dismissed error dialog both report
 * onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DocumentViewerConfigTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public DocumentViewerConfigTask(BackgroundTaskView taskView, ManagerErrorDialog manerrdlg) {
        super(taskView);

        Assert.notNull(manerrdlg);
        errorReporter = manerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // A failure ends the same way as a cancellation once the user closes the error dialog.
        listener.onCancelled(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(DocumentViewerConfigListener listener,
                        DocumentViewerConfiguration configuration) {
        // Both checks run before start, so a null value never reaches the worker thread.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(configuration);
        this.configuration = configuration;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys[0])).setDocumentViewerConfiguration(configuration);
        // The Registry entry is written only after the Manager call returns; if that call throws,
        // this line is skipped and the cached value stays as it was.
        Registry.set(keys[1], configuration);
    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception ex) {
        // The error is recorded on the dialog, which is then shown with this task as its listener
        // so that closing it reaches onClose.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final ManagerErrorDialog errorReporter;
    private DocumentViewerConfigListener listener;
    private DocumentViewerConfiguration configuration;
     /**
      * Index 0 is the Registry key for the Manager and index 1 is the key under which the
      * configuration is cached; both are built once at class load.
      */
     private static final String[] keys = {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))
     };
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        // Only an input of exactly one character is altered.
        if(chars.length==1){
            chars[0]^=0x5d;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with one of five fixed values chosen by its index modulo 5,
            // and the resulting string is interned.
            int mod=i%5;
            int xorBy=mod==0?54:(mod==1?88:(mod==2?113:(mod==3?48:93)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
