/*
 * Carries a non-null array of database driver names to a Handler. The array is stored and returned
 * as the same reference, so a change made through either side is seen by the other.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class DBDriversChangedEvent implements Event<DBDriversChangedEvent.Handler> {

    private final String[] drivers;

    public DBDriversChangedEvent(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String[] getDrivers() {
        return drivers;
    }

    public static interface Handler extends EventHandler {

        void handle(DBDriversChangedEvent event, EventContext ctx);

    }

}
