/*
 * Asks a connection's bound handlers to turn a wrapped signature blob into bare signature bytes;
 * fire() runs them all and then checks that one called setSignature.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RestoreSignatureRequest extends ConnectionEvent2
{
  private final byte[] rawData;
  private byte[] signature;

  public RestoreSignatureRequest(ConnectionContext source, byte[] rawData)
  {
    super(source);
    Assert.notNull(rawData);
    this.rawData = rawData;
  }

  public byte[] getRawData()
  {
    return rawData;
  }

  public byte[] getSignature()
  {
    return signature;
  }

  /**
   * A null value fails the Assert; a non-null one is stored and marks the request handled for
   * fire().
   */
  public void setSignature(byte[] signature)
  {
    Assert.notNull(signature);
    this.signature = signature;
    setHandled();
  }

  public RestoreSignatureRequest fire() throws HandleException
  {
    iterateHandlers();
    assertHandled();

    return this;
  }

  /**
   * The cast assumes that each handler bound for this event type implements Handler.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ((Handler)handler).handle(this);
  }

  public static abstract interface Handler extends EventHandler
  {
    public abstract void handle(RestoreSignatureRequest request);
  }
}
