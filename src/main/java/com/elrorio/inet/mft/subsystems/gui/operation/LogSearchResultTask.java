/*
 * Fetches one log search result as text from the Manager in Registry and reports it through a
 * NamedTaskListener. The static create builds a task with an IndeterminateProgressDialog and a
 * ManagerErrorDialog on the given parent. loadLogSearchResult stores the listener and both names,
 * then calls start; run stores the result, which taskCompleted hands to onStarted. Cancellation
 * and closing the error dialog both call onFinished, and exceptions go to the ManagerErrorDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class LogSearchResultTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private NamedTaskListener listener;
    private String name;
    private String logSearchName;
    private String result;
    /**
     * Computed once at class initialization and used only by run to look up the Manager.
     */
    private static final String managerKey = decodeKey(toKeyChars(""));

    public static LogSearchResultTask create(Component parent) {
        return new LogSearchResultTask(
            new IndeterminateProgressDialog(parent, false),
                new ManagerErrorDialog(parent));
    }

    public LogSearchResultTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * Reached after taskError shows the dialog with this task as its listener; hiding the dialog
     * and calling onFinished ends the task the same way a cancellation does.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onFinished(this);
    }

    /**
     * All three arguments are checked with Assert.notNull, and run passes name and logSearchName
     * to getLogSearchResult in that order.
     */
    public void loadLogSearchResult(NamedTaskListener listener, String name,
    String logSearchName) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(logSearchName);
        this.logSearchName = logSearchName;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(managerKey);
        
        result = manager.getLogSearchResult(name, logSearchName);
    }

    @Override
    protected void taskCompleted() {
        // Success is reported through onStarted with the result text, while cancellation and a
        // closed error dialog both use onFinished.
        listener.onStarted(this, result);
    }

    @Override
    protected void taskCancelled() {
        listener.onFinished(this);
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
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
