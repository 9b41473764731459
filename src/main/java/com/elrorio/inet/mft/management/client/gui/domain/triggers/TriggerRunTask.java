/*
 * Runs a named trigger for an event class in the background through a Manager looked up in the
 * Registry. execute stores the listener, trigger name and event class and only then starts the
 * task, because run and the outcome callbacks read those fields. Completion and cancellation are
 * both reported to the listener as onCompleted, and errors as onFailed with the exception.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class TriggerRunTask extends BackgroundTask implements TriggerRunner {

    private TriggerRunListener listener;
    private String triggerName;
    private String eventClass;
    private final EventContext eventContext;

    /**
     * Registry key for the Manager, built at class load by prepareChars and decodeChars.
     */
    private static final String managerKey = decodeChars(prepareChars(""));

    public TriggerRunTask(BackgroundTaskView view, EventContext eventContext) {
        super(view);

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public void execute(TriggerRunListener listener, String triggerName, String eventClass) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(triggerName);
        this.triggerName = triggerName;

        Assert.notNull(eventClass);
        this.eventClass = eventClass;

        // Started only after all three fields are set and checked non-null.
        start();
    }

    @Override
    protected void run() throws Exception {
        // The Manager is looked up on each run, and the result must be a Manager or the cast
        // fails.
        Manager manager = (Manager) Registry.get(managerKey);
        manager.runTrigger(triggerName, eventClass);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        // Cancellation also goes to onCompleted, so listeners get no separate cancel signal.
        listener.onCompleted(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onFailed(this, e);
    }

    /**
     * A one-character input has its character XORed with a fixed mask; other inputs are unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Each character is XORed with a key chosen by its position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
