/*
 * Event context tied to one network connection that can register itself with its enclosing context
 * for Report2 and SignalEvent events and tears the connection down exactly once. A Report2 just
 * gets this context added as a handler, while a SignalEvent triggers disconnect.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionEventContext extends CommonEventContext implements ConnectionContext {

    protected volatile Connection connection;

    protected volatile boolean closed;

    /**
     * The connection must be non-null; with bind false, no events are registered here and
     * bindEvents must be called separately.
     */
    public ConnectionEventContext(EventContext connectorContext, Connection connection, boolean bind) {
        super("", connectorContext);

        setConnection(connection);
        if (bind) {
            bindEvents();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void onReport(Report2 report) {
        report.addHandler(this);
    }

    public void handle(SignalEvent signalEvent) {
        disconnect();
    }

    /**
     * The synchronized check-and-set lets only the first caller run the teardown; later or
     * concurrent callers return at once. The teardown runs outside the lock: close the connection,
     * fire a RequestEvent for this context, unbind, then clear handlers and attributes.
     */
    public void disconnect() {
        synchronized (this) {
            if (closed) {
                return;
            } else {
                closed = true;
            }
        }
        connection.close();
        new RequestEvent(this).fire();
        unbindEvents();
        clearHandlers();
        clearAttributes();
        System.gc();
    }

    public boolean isClosed() {
        return closed;
    }

    protected void bindEvents() {
        // With no enclosing context there is nothing to bind to, so the call does nothing;
        // unbindEvents follows the same rule.
        if (getEnclosedContext() == null) {
            return;
        }
        getEnclosedContext().bind(Report2.class, this);
        getEnclosedContext().bind(SignalEvent.class, this);
    }

    protected void unbindEvents() {
        if (getEnclosedContext() == null) {
            return;
        }
        getEnclosedContext().unbind(Report2.class, this);
        getEnclosedContext().unbind(SignalEvent.class, this);
    }
}
