/*
 * Event that collects ConnectionContext objects in a set and, on dispatch, runs the inherited
 * handler iteration, with accept casting each handler to ReportListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class Report2 extends AbstractEvent {

    private final Set handlers = new HashSet();

    public Report2(EventContext context) {
        super(context);
    }

    public void addHandler(ConnectionContext handler) {
        Assert.notNull(handler);
        // Null is refused by Assert.notNull first, and the HashSet keeps only one copy of equal
        // handlers.
        handlers.add(handler);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportListener) handler).onReport(this);
    }

}
