/*
 * Loads the list of log searches for one name from the Manager in Registry and hands it to a
 * LogSearchesListener. create wires a new task to an IndeterminateProgressDialog and a
 * ManagerErrorDialog on one parent component. loadLogSearches stores the listener and name, then
 * calls start; run fills the results field, which taskCompleted passes on. Cancelling and closing
 * the error dialog both report onLogSearchesCancelled.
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
import java.util.List;

public class LogSearchesTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private LogSearchesListener listener;
    private String name;
    private List<LogSearch> results;
    /**
     * Looked up in Registry by run to find the Manager; computed once when the class is
     * initialized.
     */
    private static final String managerKey = decodeKey(toKeyChars(""));

    public static LogSearchesTask create(Component parent) {
        return new LogSearchesTask(
            new IndeterminateProgressDialog(parent, false),
                new ManagerErrorDialog(parent));
    }

    public LogSearchesTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * Closing the error dialog counts as a cancellation, so the listener gets
     * onLogSearchesCancelled after a failed load.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onLogSearchesCancelled(this);
    }

    /**
     * Sets the state that run and the callbacks read; the listener field is null until this call,
     * so the callbacks depend on it having happened first.
     */
    public void loadLogSearches(LogSearchesListener listener, String name) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(managerKey);
        
        results = manager.getLogSearches(name);
    }

    @Override
    protected void taskCompleted() {
        // Passes the list exactly as getLogSearches returned it, with no copy or null check here.
        listener.onLogSearchesLoaded(this, results);
    }

    @Override
    protected void taskCancelled() {
        listener.onLogSearchesCancelled(this);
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
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning returns the canonical String instance, so equal keys decoded in different
        // places are the same object.
        return new String(chars).intern();
    }

}
