/*
 * Loads statistics for one named domain through the Manager held in Registry and reports the
 * outcome to a DomainStatisticsListener. loadStatistics stores the listener and domain name, then
 * calls start. run fetches the statistics into a field, and taskCompleted passes that field to the
 * listener. Cancellation and closing the error dialog both end in onStatisticsCancelled. An
 * exception goes to the ManagerErrorDialog, which is shown with this task as its close listener.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DomainStatisticsTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private DomainStatisticsListener listener;
    private String domainName;
    private DomainStatistics statistics;
    /**
     * Registry key for the Manager, computed once when the class initializes by running toKeyChars
     * and then decodeKey.
     */
    private static final String managerKey = decodeKey(toKeyChars(""));

    public DomainStatisticsTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * Called when the error dialog shown by taskError closes; it reports the failed load to the
     * listener as a cancellation, so the listener gets no separate error callback.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onStatisticsCancelled(this);
    }

    /**
     * Must be called before any callback fires: onClose, taskCompleted and taskCancelled all
     * dereference listener, which stays null until it is set here.
     */
    public void loadStatistics(DomainStatisticsListener listener,
    String domainName) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(domainName);
        this.domainName = domainName;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(managerKey);
        statistics = manager.getDomainStatistics(domainName);
    }

    @Override
    protected void taskCompleted() {
        listener.onStatisticsLoaded(this, statistics);
    }

    @Override
    protected void taskCancelled() {
        listener.onStatisticsCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.handleError(e);
        errorReporter.show(this);
    }

    // Unmasks the first character of a single-character constant.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
