/*
 * Carries an algorithm name and an encoded key blob to the handlers bound on a connection, and
 * returns the PublicKey that one of them rebuilds.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class RestorePublicKeyRequest extends ConnectionEvent2
{
  private final String algorithm;
  private final byte[] keyData;
  private PublicKey publicKey;

  public RestorePublicKeyRequest(ConnectionContext connection, String algorithm, byte[] keyData)
  {
    super(connection);
    Assert.notNull(algorithm);
    this.algorithm = algorithm;
    Assert.notNull(keyData);
    this.keyData = keyData;
  }

  public String getAlgorithm()
  {
    return algorithm;
  }

  public byte[] getKeyData()
  {
    return keyData;
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  /**
   * A null key fails the Assert; a stored key also marks the request handled, which lets fire()
   * pass its assertHandled check.
   */
  public void setPublicKey(PublicKey key)
  {
    Assert.notNull(key);
    this.publicKey = key;
    setHandled();
  }

  /**
   * Offers the request to each bound handler in turn, then checks that one of them marked it
   * handled.
   */
  public RestorePublicKeyRequest fire() throws HandleException
  {
    iterateHandlers();
    assertHandled();

    return this;
  }

  @Override
  protected void accept(EventHandler handler)
  {
    ((Handler)handler).handle(this);
  }

  public static abstract interface Handler extends EventHandler
  {
    public abstract void handle(RestorePublicKeyRequest request);
  }
}
