/*
 * Runs a batch of trigger entries one after another on the executor thread; each entry pairs a
 * trigger with its actions and a state that records progress. Each action runs in order; the state
 * gets the action's simple class name before the action runs and a runtime update after it
 * succeeds. An ActionException ends only that trigger, marks it failed and may fire a
 * TriggerErrorEvent, and the loop goes on to the next entry. The factory's queue and rejection
 * handler read the entries through getEntries to log trigger names.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Three;
import com.elrorio.util.event.EventContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TriggerTask implements Runnable {

    private final EventContext context;
    /**
     * Each element holds a trigger, the actions to run for it, and the state that is updated as
     * they run.
     */
    private final List<Three<Trigger, List<Action>, TriggerState>> entries;
    private static final String[] strings   = { decode(toChars("")),
                                               decode(toChars("")) };

//		region Constructor
    public TriggerTask(EventContext context, List<Three<Trigger, List<Action>, TriggerState>> entries) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(entries);
        this.entries = entries;
    }
//		endregion

    @Override
    public void run() {
        // Entries run in list order. A RuntimeException from an entry escapes run and skips the
        // entries after it.
        for (Three<Trigger, List<Action>, TriggerState> entry : entries) {
            Trigger trigger = entry.first;
            List<Action> actions = entry.second;
            TriggerState triggerState = entry.third;

            executeTriggerActions(trigger, actions, triggerState);
        }
    }

    /**
     * Returns the list that was passed in, not a copy.
     */
    public List<Three<Trigger, List<Action>, TriggerState>> getEntries() {
        return entries;
    }

    private void executeTriggerActions(Trigger trigger, List<Action> filteredActions, TriggerState triggerState) {
        try {
            for (Action action : filteredActions) {
                // Cancellation is checked only between actions, so a running action finishes
                // first, and a cancelled trigger is never marked completed or failed.
                if (triggerState.isCancelled()) {
                    return;
                }

                triggerState.nextAction(action.getClass().getSimpleName());
                execute(trigger, action);
                triggerState.updateRuntime();
            }
            // Reached when every action succeeds. An empty action list marks the trigger completed
            // at once.
            triggerState.completed();
        } catch (Action.ActionException e) {
            triggerState.failed();
            // The error event names the action carried by the exception, which is not always the
            // action that was running.
            fireTriggerErrorEvent(trigger, e.getAction());
            return;
        }
    }

    private void execute(Trigger trigger, Action action) throws Action.ActionException {
        try {
            action.execute(context, trigger.getName());
            // The executed event fires on both success and failure, so a failed action with
            // logging enabled is still reported before the exception is rethrown.
            fireActionExecutedEvent(action);
        } catch (Action.ActionException e) {
            Logger.getLogger(strings[1]).log(Level.WARNING, strings[0], e);
            fireActionExecutedEvent(action);
            throw e;
        }
    }

    private void fireActionExecutedEvent(Action action) {
        // Only actions flagged to be logged produce an ActionExecutedEvent.
        if(action.isLogAction()) {
            new ActionExecutedEvent(context, action).fire();
        }
    }

    private void fireTriggerErrorEvent(Trigger trigger, Action action) {
        // The trigger's allow-error flag controls this event, while the failed state is set
        // whether or not the event fires.
        if(trigger.getAllowErrorEvent()) {
            new TriggerErrorEvent(
                context,
                trigger.getName(),
                action.getClass().getName(),
                action.getTriggerErrorMessage(),
                action.getResultMessage()
            ).fire();
        }
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (53 ^ chars[0]);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = (chars = chars).length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 57); break;
                case 1: chars[i] = (char) (chars[i] ^ 74); break;
                case 2: chars[i] = (char) (chars[i] ^ 13); break;
                case 3: chars[i] = (char) (chars[i] ^ 118); break;
                default: chars[i] = (char) (chars[i] ^ 53); break;
            }
        }
        return new String(chars).intern();
    }
}
