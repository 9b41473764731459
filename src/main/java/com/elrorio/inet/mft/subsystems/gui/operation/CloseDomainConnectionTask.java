/*
 * Closes one domain connection through the Manager held in the Registry, running as a background
 * task, and reports the result to a StatisticsListener. A caller builds it with a progress view
 * and an error dialog, then calls execute, which stores the listener, the domain name and the
 * connection statistics before it starts the task. run passes the domain name and the local and
 * remote address and port from those statistics to the Manager. On success the same statistics go
 * back through onStatistics, while cancellation and a closed error dialog both report onConnected.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class CloseDomainConnectionTask extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    public CloseDomainConnectionTask(BackgroundTaskView taskView, ManagerErrorDialog manerrdlg) {
        super(taskView);

        // The dialog is checked here because taskError always needs it to report a failure from
        // the worker.
        Assert.notNull(manerrdlg);
        errorReporter = manerrdlg;
    }

    // DetailedErrorDialog.Listener callbacks //////////////////////////////////

    public void onClose(DetailedErrorDialog deterrdlg) {
        deterrdlg.hide();
        // Closing the error dialog ends a failed attempt, so the listener gets onConnected, the
        // same callback as cancellation, and not onStatistics.
        listener.onConnected(this);
    }

    // public methods //////////////////////////////////////////////////////////

    public void execute(StatisticsListener listener, String aDomainName, ConnectionStatistics connectionStatistics) {
        // run and the completion callbacks read every field set here, so all of them must be
        // assigned before start is called at the end.
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(aDomainName);
        this.domainName = aDomainName;

        Assert.notNull(connectionStatistics);
        this.connectionStatistics = connectionStatistics;

        start();
    }

    // BackgroundTask overrides ////////////////////////////////////////////////

    protected void run() throws Exception {
        ((Manager) Registry.get(keys)).closeDomainConnection(
                domainName,
                connectionStatistics.getLocalAddress(),
                connectionStatistics.getLocalPort(),
                connectionStatistics.getRemoteAddress(),
                connectionStatistics.getRemotePort());
    }

    protected void taskCompleted() {
        // The listener gets back the same statistics object that was passed to execute; no fresh
        // values are fetched after the close.
        listener.onStatistics(this, connectionStatistics);
    }

    protected void taskCancelled() {
        listener.onConnected(this);
    }

    protected void taskError(Exception ex) {
        // The error is recorded on the dialog first, then the dialog is shown with this task as
        // its listener, so dismissing it leads to onClose.
        errorReporter.handleError(ex);
        errorReporter.show(this);
    }

    // members /////////////////////////////////////////////////////////////////

    private final ManagerErrorDialog errorReporter;
    private StatisticsListener listener;
    private String domainName;
    private ConnectionStatistics connectionStatistics;
    /**
     * This is the Registry key for the Manager, built once at class load by passing the literal
     * through toXorChars and then decodeChars.
     */
    private static final String keys = decodeChars(toXorChars(""));
    private static char[] toXorChars(String clear){
        char[] chars = clear.toCharArray();
        // Only a one-character input is changed here; input of any other length is returned as is.
        if(chars.length==1){
            chars[0]^=0x13;
        }
        return chars;
    }
    private static String decodeChars(char[] chars){
        int i=0,len=chars.length;
        for(;len>i;i++){
            // Each character is XORed with one of five fixed values picked by its index modulo 5,
            // so the pattern repeats every five characters; the result is interned.
            int mod=i%5;
            int xorBy=mod==0?118:(mod==1?28:(mod==2?18:(mod==3?96:19)));
            chars[i] = (char)(chars[i]^xorBy);
        }
        return new String(chars).intern();
    }
}
