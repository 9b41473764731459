/*
 * Runs the SSH version 2 transport layer for a connection. It owns the per-connection
 * MessageChannel, turns outgoing targeted events into written packets and incoming reads into
 * client events, and drives key exchange. The peer's KEXINIT sets a kex-in-progress flag, and
 * while it is set, messages that are not transport-level are queued instead of written. Subclasses
 * pick algorithms in computeAlgorithms and build the ciphers, MACs and compressors. The NEWKEYS
 * handler installs them once the kex service has reported the shared secret and hashes through
 * KeyExchangeFinishedEvent. Per-connection state lives in context attributes, and changes to it
 * are guarded by synchronizing on the context.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ClientEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.NetEventHandler;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.HandlerEventHandler;
import com.elrorio.inet.ssh.impl.common.AlgorithmMap;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.common.StartKeyExchangeRequest;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgDebugAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgDisconnectAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgIgnoreAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexinitAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgNewkeysAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUnimplementedAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgNewkeys;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTransportService extends AbstractService
  implements StartProtocolVersionRequest.Handler, StartKeyExchangeRequest.Handler, SshMsgKexinit.Handler,
  SshMsgNewkeys.Handler, KeyExchangeFinishedEvent.Handler, NetEventHandler, HandlerEventHandler,
  SshMsgDebug.Handler, SshMsgDisconnect.Handler, SshMsgIgnore.Handler, SshMsgUnknown.Handler,
  InvalidMacEvent.Handler {
// ------------------------------ FIELDS ------------------------------

  protected static final int MAJOR_VERSION = 2;
  protected static final int MINOR_VERSION = 0;

  /**
   * Names of the context attributes that hold per-connection transport state, shared between the
   * handlers below and subclasses.
   */
  protected static final String MESSAGE_CHANNEL  = xorDecode(toMaskedChars(""));
  protected static final String KEX_INPROGRESS = xorDecode(toMaskedChars(""));
  protected static final String LOCAL_KEXINIT_MESSAGE = xorDecode(toMaskedChars(""));
  protected static final String REMOTE_KEXINIT_MESSAGE = xorDecode(toMaskedChars(""));
  protected static final String KEX = xorDecode(toMaskedChars(""));
  protected static final String SERVER_HOST_KEY_ALGORITHM = xorDecode(toMaskedChars(""));
  protected static final String CLIENT_SERVER_ENCRYPTION = xorDecode(toMaskedChars(""));
  protected static final String SERVER_CLIENT_ENCRYPTION = xorDecode(toMaskedChars(""));
  protected static final String CLIENT_SERVER_MAC = xorDecode(toMaskedChars(""));
  protected static final String SERVER_CLIENT_MAC = xorDecode(toMaskedChars(""));
  protected static final String CLIENT_SERVER_COMPRESSION = xorDecode(toMaskedChars(""));
  protected static final String SERVER_CLIENT_COMPRESSION = xorDecode(toMaskedChars(""));
  protected static final String CLIENT_SERVER_LANGUAGE = xorDecode(toMaskedChars(""));
  protected static final String SERVER_CLIENT_LANGUAGE = xorDecode(toMaskedChars(""));
  protected static final String SHARED_SECRET = xorDecode(toMaskedChars(""));
  protected static final String EXCHANGE_HASH = xorDecode(toMaskedChars(""));
  protected static final String SESSION_ID = xorDecode(toMaskedChars(""));
  protected static final String HASH = xorDecode(toMaskedChars(""));
  protected static final String BUFFERED_MESSAGES = xorDecode(toMaskedChars(""));

  /**
   * Identifier letters mixed into createKey, one per derived value, following SSH key derivation:
   * initial IVs, encryption keys and integrity keys for each direction.
   */
  protected static final char CLIENT_SERVER_IV = 'A';
  protected static final char SERVER_CLIENT_IV = 'B';
  protected static final char CLIENT_SERVER_EK = 'C';
  protected static final char SERVER_CLIENT_EK = 'D';
  protected static final char CLIENT_SERVER_IK = 'E';
  protected static final char SERVER_CLIENT_IK = 'F';

  /**
   * Assemblers for the transport-layer message types this service handles.
   */
  protected static final SshMsgAssembler[] ASSEMBLERS = new SshMsgAssembler[]{
    new SshMsgKexinitAssembler(),
    new SshMsgNewkeysAssembler(),
    new SshMsgDisconnectAssembler(),
    new SshMsgDebugAssembler(),
    new SshMsgIgnoreAssembler(),
    new SshMsgUnimplementedAssembler()
  };

  /**
   * Registries of supported algorithms by name; the order that getKeys returns is what
   * createKexinitMessage advertises to the peer. Kex and host-key entries hold BindHandlers that
   * are bound to the context once negotiated, while the others hold factories.
   */
  protected final AlgorithmMap kexServices = new AlgorithmMap();
  protected final AlgorithmMap keyServices = new AlgorithmMap();
  protected final AlgorithmMap ciphers = new AlgorithmMap();
  protected final AlgorithmMap compressions = new AlgorithmMap();
  protected final AlgorithmMap macs = new AlgorithmMap();
  protected final List languages = new ArrayList();
  /**
   * Classes of messages that bypass buffering during key exchange, fixed at construction.
   */
  protected final List transportLevelMessages;
  protected final Logger logger;

  /**
   * Log texts, disconnect descriptions and the logger name, looked up by index.
   */
  private static final String[] strings;
  static {
    String[] sArr = new String[11];
    sArr[0] = xorDecode(toMaskedChars(""));
    sArr[1] = xorDecode(toMaskedChars(""));
    sArr[2] = xorDecode(toMaskedChars(""));
    sArr[3] = xorDecode(toMaskedChars(""));
    sArr[4] = xorDecode(toMaskedChars(""));
    sArr[5] = xorDecode(toMaskedChars(""));
    sArr[6] = xorDecode(toMaskedChars(""));
    sArr[7] = xorDecode(toMaskedChars(""));
    sArr[8] = xorDecode(toMaskedChars(""));
    sArr[9] = xorDecode(toMaskedChars(""));
    sArr[10] = xorDecode(toMaskedChars(""));
    strings = sArr;
  }

// --------------------------- CONSTRUCTORS ---------------------------

  public AbstractTransportService(Class[] messages) {
    // Arrays.asList wraps the given array as a fixed-size view, so the caller's array backs this
    // list.
    transportLevelMessages = Arrays.asList(messages);
    logger = Logger.getLogger(strings[7]);
  }

// --------------------------- METHODS ---------------------------

  public String[] getKexSequence() {
    return kexServices.getKeys();
  }

  public void setKexSequence(String[] sequence) {
    kexServices.setKeysOrder(sequence);
  }

  public void addKexService(String name, BindHandler bindHandler) {
    kexServices.put(name, bindHandler);
  }

  public void removeKexService(String name) {
    kexServices.remove(name);
  }

  public String[] getKeySequence() {
    return keyServices.getKeys();
  }

  public void setKeySequence(String[] sequence) {
    keyServices.setKeysOrder(sequence);
  }

  public void addKeyService(String name, BindHandler bindHandler) {
    keyServices.put(name, bindHandler);
  }

  public void removeKeyService(String name) {
    keyServices.remove(name);
  }

  public String[] getCipherSequence() {
    return ciphers.getKeys();
  }

  public void setCipherSequence(String[] sequence) {
    ciphers.setKeysOrder(sequence);
  }

  public void addCipher(String name, CipherFactory cipherFactory) {
    ciphers.put(name, cipherFactory);
  }

  public void removeCipher(String name) {
    ciphers.remove(name);
  }

  public String[] getCompressionSequence() {
    return compressions.getKeys();
  }

  public void setCompressionSequence(String[] sequence) {
    compressions.setKeysOrder(sequence);
  }

  public void addCompression(String name, CompressionFactory compression) {
    compressions.put(name, compression);
  }

  public void removeCompression(String name) {
    compressions.remove(name);
  }

  public String[] getMacSequence() {
    return macs.getKeys();
  }

  public void setMacSequence(String[] sequence) {
    macs.setKeysOrder(sequence);
  }

  public void addMac(String name, MacFactory macFactory) {
    macs.put(name, macFactory);
  }

  public void removeMac(String name) {
    macs.remove(name);
  }

  public String[] getLanguageSequence()
  {
    // Returns a fresh array each call, so callers cannot alter the stored list through it.
    return (String[])languages.toArray(new String[languages.size()]);
  }

  public void setLanguageSequence(String[] sequence) {
    // A null sequence fails in Arrays.asList after clear() has already emptied the list.
    languages.clear();
    languages.addAll(Arrays.asList(sequence));
  }


  /**
   * Outgoing path: the targeted message is written through the connection's MessageChannel, then a
   * ResponseEvent reports the sent message. Holding the context lock orders writes against the
   * key-exchange flag and the buffer list, which the KEXINIT and NEWKEYS handlers change under the
   * same lock. Any failure, including a missing channel attribute, is logged and drops the
   * connection, and the event is marked handled either way.
   */
  public void handle(TargetedEvent event) {
    ConnectionContext context = event.getConnection();
    try {
      synchronized (context) {
        // non-transport messages are held back while a key exchange is running
        if ((context.getAttribute(KEX_INPROGRESS) != null) &&
          (!transportLevelMessages.contains(event.getTarget().getClass()))) {
          bufferMessage(event.getTarget());
          if(AbstractService.skipFlag == 0) {
            return;
          }
        }
        ((MessageChannel)context.getAttribute(MESSAGE_CHANNEL)).writeMessage((SshMsg)event.getTarget());
        new ResponseEvent(context, event.getTarget()).fire();
      }
    }
    catch (Throwable e) {
      logUnexpectedError(e);
      context.disconnect();
    } finally {
      event.setHandled();
    }
  }

  /**
   * Incoming path: reads one decoded message from the channel, announces it as a ClientEvent and
   * stores it on the event. Read or dispatch errors close the connection, and unlike the outgoing
   * path the event is not marked handled here.
   */
  public void handle(HandlerEvent event) {
    ConnectionContext context = event.getConnection();
    try {
      SshMsg msg = ((MessageChannel)context.getAttribute(MESSAGE_CHANNEL)).
        readMessage(context);
      new ClientEvent(context, msg).fire();
      event.setEvent(msg);
    }
    catch (Throwable e) {
      logMessageError(e);
      context.disconnect();
    }
  }

  /**
   * Closes the connection at once on an InvalidMacEvent, without sending a disconnect message to
   * the peer.
   */
  public void handle(InvalidMacEvent event) {
    ConnectionContext context = event.getConnection();
    logInvalidMac();
    context.disconnect();
  }

  /**
   * Sends the local KEXINIT unless an exchange is already running. The in-progress flag is set
   * only when the peer's KEXINIT arrives, so it is not yet set after this call.
   */
  public void handle(StartKeyExchangeRequest event) {
    ConnectionContext context = event.getConnection();
    if(context.getAttribute(KEX_INPROGRESS) == null){
      startKeyExchange(context);
    }
    event.setHandled();
  }

  /**
   * Peer KEXINIT: marks the exchange as running, opens the buffer for held-back messages and keeps
   * both the message and its encoded bytes. If this side has not sent its own KEXINIT because the
   * peer started, one is sent now, so both messages exist before negotiation.
   */
  public void handle(SshMsgKexinit event) {
    ConnectionContext context = event.getConnection();

    synchronized (context) {
      if (context.getAttribute(KEX_INPROGRESS) != null) {
        // A second KEXINIT while an exchange runs is a protocol error, SSH disconnect reason 2.
        disconnect(context, 2, strings[6]);
        event.setHandled();
        return;
      }
      context.setAttribute(KEX_INPROGRESS, Boolean.TRUE);
      context.setAttribute(BUFFERED_MESSAGES, new LinkedList());

      context.setAttribute(REMOTE_KEXINIT_MESSAGE, event);
      TransportOptions.setRemoteKexinitMessage(context,
                                               getMessageBytes(event));

      if (context.getAttribute(LOCAL_KEXINIT_MESSAGE) == null) {
        startKeyExchange(context);
      }
    }
    // Negotiation runs outside the lock. computeAlgorithms must leave the chosen host-key and kex
    // names in the context, because the lookups below read them, and the matching services are
    // then bound to this connection. Any exception ends the connection with reason 3, key exchange
    // failed.
    try
    {
      computeAlgorithms(context);
      ((BindHandler)keyServices.get(
                (String)context.getAttribute(SERVER_HOST_KEY_ALGORITHM)))
          .bind(context);
      ((BindHandler)kexServices.get(
                (String)context.getAttribute(KEX)))
          .bind(context);
    }
    catch (Exception e) {
      logDisconnectError(e);
      disconnect(context, 3, strings[5]);
    }
    finally
    {
      event.setHandled();
    }
  }

  /**
   * Peer NEWKEYS: the incoming side switches to the new algorithms at once, because every later
   * packet from the peer uses them. The outgoing objects are created first but installed only
   * after this side's own NEWKEYS is sent, so that message still goes out under the old keys.
   */
  public void handle(SshMsgNewkeys event) {
    ConnectionContext context = event.getConnection();
    if (context.getAttribute(KEX_INPROGRESS) == null) {
      // NEWKEYS with no exchange running is treated as a protocol error.
      disconnect(context, 2, strings[6]);
      event.setHandled();
      return;
    }
    try
    {
      Cipher inCipher = createIncomingCipher(context);
      Mac inMac = createIncomingMac(context);
      Compression inCompression = createIncomingCompression(context);
      MessageChannel channel = (MessageChannel)context.getAttribute(
        MESSAGE_CHANNEL);
      channel.setIncomingCipher(inCipher);
      channel.setIncomingMac(inMac);
      channel.setIncomingCompression(inCompression);

      Cipher outCipher = createOutgoingCipher(context);
      Mac outMac = createOutgoingMac(context);
      Compression outCompression = createOutgoingCompression(context);
      new SshMsgNewkeys(context).send();
      channel.setOutgoingCipher(outCipher);
      channel.setOutgoingMac(outMac);
      channel.setOutgoingCompression(outCompression);

      // All create* calls are done by now, so the secret, hashes and KEXINIT copies can be
      // dropped. Clearing LOCAL_KEXINIT_MESSAGE lets a later rekey send a fresh KEXINIT. The flag
      // is removed before the buffered messages are resent, so they are not held back again.
      synchronized (context) {
        context.removeAttribute(KEX_INPROGRESS);
        context.removeAttribute(LOCAL_KEXINIT_MESSAGE);
        context.removeAttribute(REMOTE_KEXINIT_MESSAGE);
        context.removeAttribute(SHARED_SECRET);
        context.removeAttribute(EXCHANGE_HASH);
        context.removeAttribute(HASH);
        sendBufferedMessages(context);
      }
    }
    catch (Exception e)
    {
      logNewkeysError(e);
      disconnect(context, 11, strings[3]);
    }
    finally
    {
      event.setHandled();
    }
  }

  /**
   * Receives the kex service's results and ignores them when no exchange is running. The first
   * exchange hash becomes the session id and is kept across later exchanges. The secret, exchange
   * hash and hash object are replaced each time and are read by createKey.
   */
  public void handle(KeyExchangeFinishedEvent event) {
    ConnectionContext context = event.getConnection();
    if (context.getAttribute(KEX_INPROGRESS) == null) {
      return;
    }
    try {
      if (context.getAttribute(SESSION_ID) == null) {
        context.setAttribute(SESSION_ID,
                             event.getExchangeHash());
        TransportOptions.setSessionId(context,event.getExchangeHash());
      }
      context.setAttribute(SHARED_SECRET,
                           event.getSharedSecret());
      context.setAttribute(EXCHANGE_HASH,
                           event.getExchangeHash());
      context.setAttribute(HASH, event.getHash());
    } catch (Exception e) {
      logNewkeysError(e);
      disconnect(context, 11, strings[3]);
    }
  }

  /**
   * Debug and ignore messages need no action beyond being marked handled.
   */
  public void handle(SshMsgDebug event) {
    event.setHandled();
  }

  /**
   * A peer disconnect closes the connection locally without a reply.
   */
  public void handle(SshMsgDisconnect event) {
    event.getConnection().disconnect();
    event.setHandled();
  }

  public void handle(SshMsgIgnore event) {
    event.setHandled();
  }

  /**
   * Unknown message types are answered with UNIMPLEMENTED carrying the value from getId.
   */
  public void handle(SshMsgUnknown event) {
    ConnectionContext context = event.getConnection();
    new SshMsgUnimplemented(context, event.getId()).send();
    event.setHandled();
  }

  /**
   * Must run before any handler or send, since every read and write looks the channel up under
   * MESSAGE_CHANNEL.
   */
  protected void initMessageChannel(ConnectionContext context){
    MessageChannel channel = new MessageChannel();
    context.setAttribute(MESSAGE_CHANNEL, channel);
  }

  /**
   * Registers this service for each event type it handles on the connection. The TargetedEvent and
   * HandlerEvent bindings put it on the outgoing and incoming packet paths.
   */
  protected void bindSessionEvents(ConnectionContext context){
    context.bind(StartKeyExchangeRequest.class, this);
    context.bind(SshMsgKexinit.class, this);
    context.bind(SshMsgNewkeys.class, this);
    context.bind(KeyExchangeFinishedEvent.class, this);
    context.bind(TargetedEvent.class, this);
    context.bind(HandlerEvent.class, this);
    context.bind(SshMsgDebug.class, this);
    context.bind(SshMsgDisconnect.class, this);
    context.bind(SshMsgIgnore.class, this);
    context.bind(SshMsgUnknown.class, this);
    context.bind(InvalidMacEvent.class, this);
  }

  /**
   * Sends first, then records the message and its encoded bytes; handle(SshMsgKexinit) checks
   * LOCAL_KEXINIT_MESSAGE to avoid sending a second one.
   */
  protected void startKeyExchange(ConnectionContext context){
    SshMsgKexinit message = createKexinitMessage(context);
    message.send();
    context.setAttribute(LOCAL_KEXINIT_MESSAGE, message);
    TransportOptions.setLocalKexinitMessage(context,getMessageBytes(message));
  }

  /**
   * Advertises the same lists for both directions, with first-kex-packet-follows false and the
   * reserved field 0.
   */
  protected SshMsgKexinit createKexinitMessage(ConnectionContext context) {
    return new SshMsgKexinit(context,
      getKexSequence(),
      getKeySequence(),
      getCipherSequence(),
      getCipherSequence(),
      getMacSequence(),
      getMacSequence(),
      getCompressionSequence(),
      getCompressionSequence(),
      getLanguageSequence(),
      getLanguageSequence(),
      false,0L);
  }

  /**
   * Subclass hook that negotiates algorithms from the two KEXINIT messages kept in the context.
   */
  protected abstract void computeAlgorithms(ConnectionContext context);

  /**
   * Picks the first entry of mine that the peer also lists, so the order of mine wins: mine {a, b}
   * with peer {b, a} gives a. With no match it throws if required, and otherwise returns an empty
   * string.
   */
  protected String findCommonAlgorithm(String[] mine,
                                       String[] peer,
                                       boolean required) {
    int _cFlag = AbstractService.skipFlag;
    List peerSequence = Arrays.asList(peer);
    for (int i = 0; i < mine.length; i++) {
      if (peerSequence.contains(mine[i])) {
        return mine[i];
      }
      if (_cFlag != 0) {
        break;
      }
    }
    if (required) {
      throw new IllegalArgumentException(strings[9]);
    }
    return "";
  }

  /**
   * Called by the NEWKEYS handler while the shared secret and hashes are still in the context, so
   * createKey can be used from them.
   */
  protected abstract Cipher createIncomingCipher(ConnectionContext context);

  protected abstract Cipher createOutgoingCipher(ConnectionContext context);

  protected abstract Mac createIncomingMac(ConnectionContext context);

  protected abstract Mac createOutgoingMac(ConnectionContext context);

  protected abstract Compression createIncomingCompression(ConnectionContext context);

  protected abstract Compression createOutgoingCompression(ConnectionContext context);


  // derives a key of the given size from the shared secret, exchange hash,
  // identifier letter and session id
  protected byte[] createKey(ConnectionContext context,
                             int size,
                             char identifier) {
    int _cFlag = AbstractService.skipFlag;
    // Needs HASH, SHARED_SECRET, EXCHANGE_HASH and SESSION_ID, which the KeyExchangeFinishedEvent
    // handler sets. One digest of those inputs is taken, extended when too short, then cut to
    // size; with a 20-byte digest and size 16, the first 16 bytes are returned.
    Hash hash = (Hash)context.getAttribute(HASH);
    hash.reset();
    hash.update((byte[])context.getAttribute(SHARED_SECRET));
    hash.update((byte[])context.getAttribute(EXCHANGE_HASH));
    hash.update((byte)identifier);

    hash.update((byte[])context.getAttribute(SESSION_ID));
    byte[] result = hash.digest();

    // With a 20-byte digest and size 32, enlargeKey appends one 20-byte block for 40 bytes, and
    // the first 32 are kept.
    if (result.length < size) {
      result = enlargeKey(context, size, result);
    }
    byte[] k = new byte[size];
    System.arraycopy(result,0,k,0, k.length);
    if (AbstractEvent.controlFlag) {
      _cFlag++;
      AbstractService.skipFlag = _cFlag;
    }
    return k;
  }

  /**
   * Starts from the first digest and appends the hash of the secret, the exchange hash and all
   * bytes so far while the total is below size. The result can be longer than size, and createKey
   * trims it.
   */
  protected byte[] enlargeKey(ConnectionContext context, int size, byte[] key) {
    Hash hash = (Hash)context.getAttribute(HASH);
    hash.reset();
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try {
      result.write(key);
      int _cFlag = AbstractService.skipFlag;
      while (result.size() < size) {
        hash.reset();
        hash.update((byte[])context.getAttribute(SHARED_SECRET));
        hash.update((byte[])context.getAttribute(EXCHANGE_HASH));
        hash.update(result.toByteArray());
        result.write(hash.digest());
        if (_cFlag != 0) {
          break;
        }
      }
      return result.toByteArray();
    }
    catch (Exception e) {
      // ByteArrayOutputStream.write(byte[]) declares IOException, which is wrapped here.
      throw new RuntimeException(e);
    }
  }

  /**
   * Encodes a KEXINIT as its message type byte followed by its payload; these are the bytes handed
   * to TransportOptions for each side.
   */
  protected byte[] getMessageBytes(SshMsgKexinit msg) {
    Buffer buffer = new Buffer(100);
    BufferOutputStream out = new BufferOutputStream(buffer);
    SshMsgKexinitAssembler assembler = new SshMsgKexinitAssembler();
    try {
      SshByte.writeValue(assembler.getMessageType(), out);
      assembler.storeMessage(msg, out);
      return buffer.toByteArray();
    }
    catch (Exception e) {
      logKeyExchangeError(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * The list is created by the KEXINIT handler and removed after NEWKEYS.
   */
  protected void bufferMessage(NamedEvent2 event){
    ConnectionContext context = event.getConnection();
    synchronized(context){
      ((List)context.getAttribute(BUFFERED_MESSAGES)).add(event);
    }
  }

  /**
   * Detaches the list from the context first, then resends each message in the order it was
   * buffered.
   */
  protected void sendBufferedMessages(ConnectionContext context){
    synchronized(context){
      List messages = (List)context.getAttribute(BUFFERED_MESSAGES);
      context.removeAttribute(BUFFERED_MESSAGES);
      int _cFlag = AbstractService.skipFlag;
      for(int n = 0; n < messages.size(); n++){
        ((SshMsg)messages.get(n)).send();
        if (_cFlag != 0) {
          return;
        }
      }
    }
  }

  /**
   * Logging helpers write only at FINE and return early when that level is off.
   */
  private void logUnexpectedError(Throwable e)
  {
    if (!logger.isLoggable(Level.FINE)) return;

    logger.log(Level.FINE,
                      strings[8],
               e);
  }

  private void logMessageError(Throwable e)
  {
    if (!logger.isLoggable(Level.FINE)) return;

    logger.log(Level.FINE,
                      strings[10],
               e);
  }

  private void logKeyExchangeError(Exception e)
  {
    if (!logger.isLoggable(Level.FINE)) return;

    logger.log(Level.FINE,
                               strings[1],
               e);
  }

  private void logInvalidMac()
  {
    if (!logger.isLoggable(Level.FINE))
      return;
    logger.log(Level.FINE, strings[4]);
  }

  private void logDisconnectError(Exception e)
  {
    if (!logger.isLoggable(Level.FINE)) return;

    logger.log(Level.FINE,
                      strings[0],
               e);
  }

  private void logNewkeysError(Exception e)
  {
    if (!logger.isLoggable(Level.FINE)) return;

    logger.log(Level.FINE,
                               strings[2],
               e);
  }


  // first step of string decoding: single characters get an extra mask
  private static char[] toMaskedChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 29);
    return chars;
  }

  // second step of string decoding: XOR with a repeating five-value key
  private static String xorDecode(char[] chars)
  {
    int x;
    for (int n = 0; n < (x = chars.length); n++)
    {
      char[] target = chars; int index = n; char current = target[index];
      switch (n % 5)
      {
      case 1:
        x = 27;

        break;

      case 0:
        x = 5;

        break;

      case 2:
        x = 107;

        break;

      case 3:
        x = 86;

        break;

      default:
        x = 29;
      }

      target[index] = (char)(current ^ x);
    }

    // Interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
