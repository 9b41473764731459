/*
 * Answers a client's Diffie-Hellman init message on the server side of a key exchange. After
 * checking e, it generates its own key pair and derives the shared secret. It then gets the host
 * key pair through GetHostKeysRequest, then encodes the host key and signs the exchange hash
 * through StorePublicKeyRequest and SignDataRequest. Finally it sends the reply and fires
 * KeyExchangeFinishedEvent. Any failure disconnects the connection, and the init message is marked
 * handled on every path.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.v2.common.KeyExchangeFinishedEvent;
import com.elrorio.inet.ssh.impl.v2.common.TransportOptions;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ConnectionContext;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class ServerDHKeyExchanger extends AbstractDHKeyExchanger
  implements SshMsgKexdhInit.Handler
{
  private static final String[] strings;

  public ServerDHKeyExchanger(BigInteger modulus, BigInteger generator, String algorithm)
  {
    super(modulus, generator, algorithm);
  }

  public void handle(SshMsgKexdhInit message)
  {
    ConnectionContext connection = message.getConnection();
    BigInteger e = message.getEValue();

    // e must lie strictly between 1 and the modulus: e = 1 or e = modulus is rejected, while e = 2
    // passes. A rejected value is logged, reason code 11 is sent, and the message is marked
    // handled.
    if ((e.compareTo(BigInteger.ONE) <= 0) || (e.compareTo(modulus) >= 0)) {
      logger.log(Level.WARNING, strings[0], e);

      disconnect(connection, 11, strings[0]);
      message.setHandled();
      return;
    }
    try
    {
      KeyPair keyPair = generateKeyPair();

      DHPublicKey pk = (DHPublicKey)keyPair.getPublic();
      BigInteger f = pk.getY();

      DHPrivateKey dhPrivateKey = (DHPrivateKey)keyPair.getPrivate();
      BigInteger x = dhPrivateKey.getX();

      // K comes from the server's private x and the client's e; f, the server's public value, is
      // what goes to the client.
      byte[] K = computeSharedSecret(x, e);

      KeyPair hostKeys = new GetHostKeysRequest(connection).fire().getKeyPair();
      byte[] publicHostKeyData = new StorePublicKeyRequest(connection, hostKeys.getPublic()).fire().getKeyData();

      // The hashed host-key bytes are the same blob sent in the reply, so both sides hash
      // identical input; e is passed as the message's original bytes and f as
      // BigInteger.toByteArray.
      byte[] H = computeExchangeHash(connection, publicHostKeyData, K, f.toByteArray(), message.getE());

      byte[] signature = new SignDataRequest(connection, hostKeys.getPrivate(), H).fire().getSignature();

      new SshMsgKexdhReply(connection, publicHostKeyData, f.toByteArray(), signature).send();

      // Fired only after the reply is sent, handing K, H and a fresh HashImpl to the event's
      // listeners.
      new KeyExchangeFinishedEvent(connection, K, H, new AbstractDHKeyExchanger.HashImpl()).fire();
    }
    catch (Throwable t)
    {
      logFailure(t);

      disconnect(connection, 11, strings[1]);
    }
    finally
    {
      message.setHandled();
    }
  }

  @Override
  protected void bindSessionEvents(ConnectionContext connection)
  {
    connection.bind(SshMsgKexdhInit.class, this);
  }

  // Hashes client/server versions, KEXINIT payloads, host key, e, f and the shared secret
  private byte[] computeExchangeHash(ConnectionContext connection, byte[] publicHostKeyData, byte[] K, byte[] f, byte[] e) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The order is fixed: client version, server version, client KEXINIT, server KEXINIT, host
    // key, e, f, K; on this server the remote side is the client. strings[2] is the charset name
    // passed to getBytes.
    SshString.writeValue(TransportOptions.getRemoteVersion(connection).toString().getBytes(strings[2]), baos);
    SshString.writeValue(TransportOptions.getLocalVersion(connection).toString().getBytes(strings[2]), baos);
    SshString.writeValue(TransportOptions.getRemoteKexinitMessage(connection), baos);
    SshString.writeValue(TransportOptions.getLocalKexinitMessage(connection), baos);
    SshString.writeValue(publicHostKeyData, baos);
    SshMpint.writeValue(e, baos);
    SshMpint.writeValue(f, baos);

    // K is appended as given, with no length prefix added here.
    baos.write(K);

    Hash h = new AbstractDHKeyExchanger.HashImpl();
    h.update(baos.toByteArray());
    return h.digest();
  }

  private void logFailure(Throwable t) {
    // Failures are logged only at FINE, and only when that level is enabled.
    if (!logger.isLoggable(Level.FINE))
      return;

    logger.log(Level.FINE, strings[3], t);
  }

  static {
    char[][] shuffled = {
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
    };
    strings = new String[shuffled.length];
    for (int i = 0; i < shuffled.length; i++)
      strings[i] = decodeString(shuffled[i]);
  }

  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x1F);
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] chars) {
    for (int i = 0, e = chars.length; i < e; i++) {
      final int k;
      switch (i % 5) {
        case 0: k = 0x1a; break;
        case 1: k = 0x6f; break;
        case 2: k = 0x11; break;
        case 3: k = 0x3e; break;
        default: k = 0x1f;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
