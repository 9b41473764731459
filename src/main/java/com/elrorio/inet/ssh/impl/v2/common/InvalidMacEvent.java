/*
 * Connection-scoped event with no payload, which AbstractTransportService handles by logging and
 * closing the connection.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

public class InvalidMacEvent extends ContextEvent
{
// --------------------------- CONSTRUCTORS ---------------------------

  public InvalidMacEvent(ConnectionContext owner)
  {
    super(owner);
  }

// --------------------------- METHODS ---------------------------

  public interface Handler extends EventHandler
  {
// --------------------------- METHODS ---------------------------

    void handle(InvalidMacEvent event);
  }

  /**
   * Casts the generic handler to Handler and calls it, so any handler bound for this event must
   * implement Handler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((Handler)handler).handle(this);
  }
}
