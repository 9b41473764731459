package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.util.Assert;

/**
 * Base class for operations bound to a {@link com.elrorio.inet.ConnectionContext}
 * session. The operation is closed and unbound from the session when a
 * {@link RequestEvent} for its session arrives.
 */
public abstract class Operation implements ResponseEventHandler {

  /**
   * Session context which entry is associated with.
   */
  protected final ConnectionContext session;

  /**
   * Constructs instance of entry which is associated with the given session.
   *
   * @param session session context
   */
  protected Operation(ConnectionContext session) {
    Assert.notNull(session);
    this.session = session;
    this.session.bind(RequestEvent.class, this);
  }

  /**
   * Handles events. Closes the entry when the event refers to its session.
   *
   * @param event event
   */
  public void handle(RequestEvent event) {
    if(event.getConnection() == session) {
       close();
     }
  }

  /**
   * Closes the entry and removes it from the session context.
   */
  public void close() {
    session.unbind(RequestEvent.class, this);
  }

}
