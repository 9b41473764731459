/*
 * Per-connection context that combines the event, report and sink roles with access to the current
 * Connection, and lets callers disconnect it and check whether it is closed.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

public interface ConnectionContext extends EventContext, ReportListener,
        EventSink {

    Connection getConnection();

    void setConnection(Connection connection);

    void disconnect();

    boolean isClosed();

}
