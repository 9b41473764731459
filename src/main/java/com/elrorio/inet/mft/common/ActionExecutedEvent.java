/*
 * Event reporting that a workflow Action ran. Its getters read the class, trigger name, result
 * message and success flag from the wrapped action on each call, so they reflect the action's
 * state at the moment a handler asks.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ActionExecutedEvent extends AbstractDomainEvent {

    private final Action action;

    public ActionExecutedEvent(EventContext context, Action action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public Class getActionClass() {
        return action.getClass();
    }

    public String getActionClassName() {
        return getActionClass().getName();
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getMessage() {
        return action.getResultMessage();
    }

    public boolean isSuccess() {
        return action.isSuccess();
    }

    /**
     * A handler dispatched this event must implement ActionExecutedEvent.Handler, otherwise this
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((ActionExecutedEvent.Handler)h).handle(this);
    }

    public interface Handler extends com.elrorio.util.event.EventHandler {
        void handle(ActionExecutedEvent event);
    }

}
