package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ClientEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.NetEventHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.HandlerEventHandler;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base sftp protocol version service.
 * <p>
 *   Once client sftp session is established, this service does the following:
 *   <ul>
 *     <li>Initializes session specific sftp parameters</li>
 *     <li>Registers protocol message assemblers</li>
 *     <li>Registers <code>HandlerEvent</code> and <code>TargetedEvent</code>
 *           handlers</li>
 *     <li>Fires 'protocol started' event</li>
 *     <li>Sends back to client 'protocol version' message</li>
 *   </ul>
 * </p>
 * <p>
 *   The new handlers are responsible for reading/handling and writing/sending
 *   all further messages in the sftp protocol.
 * </p>
 */
public class ProtocolVersionService extends CommonEventContext
          implements StartProtocolVersionRequest.Handler,
                      NetEventHandler,
                      HandlerEventHandler
{

  private static final SshFxpVersionAssembler VERSION_ASSEMBLER =
    new SshFxpVersionAssembler();

  protected final int version;
  protected final Logger logger;

  private static final String[] strings =
  {

    xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")),
    xorDecode(toMaskedChars(""))
  };

  /**
   * Creates instance of the service for the given sftp protocol version.
   *
   * @param version sftp protocol version
   */
  public ProtocolVersionService(int version) {
    this.version = version;
    logger = Logger.getLogger(strings[1]);
  }

  /**
   * Starts the version protocol. Intercepts
   * &lt;code&gt;StartProtocolVersionRequest&lt;code&gt; and sets up sftp
   * session.
   *
   * @param request start protocol version request
   * @param context event context (ignored)
   * @return <code>true</code> if the requested version is supported and the
   *         session was set up, otherwise <code>false</code>
   * @throws Request.RequestException in case of any error
   */
  public boolean handle(StartProtocolVersionRequest request, EventContext context)
                      throws Request.RequestException
  {
    ConnectionContext session = request.getSession();
    //
    // Ensure requested version is supported.
    //
    if (!versionSupported(request.getVersion())) {
      return false;
    }
    //
    // Initialize appropriate session parameters.
    //
    initSessionParameters(session);
    //
    // Bind appropriate session events.
    //
    bindSessionEvents(session);
    //
    // Fire protocol started event.
    //
    new ProtocolEvent(this, session).dispatch();
    //
    // Notify client about negotiated version.
    //
    new SshFxpVersion(session, version, new HashMap()).send();

    return true;
  }

  /**
   * Sends sftp message.
   *
   * @param event event with sftp messages.
   */
  public void handle(TargetedEvent event) {
    ConnectionContext session = event.getConnection();
    try {
      //
      // Send message as it is.
      //
      SftpSessionParameters.getMessageChannel(session).writeMessage((SshFxp) event.getTarget());
      //
      // Fire the event after successfully sent the message.
      //
      new ResponseEvent(session, event.getTarget()).dispatch();

      event.setHandled();
    }
    catch(Throwable t) {
      logOutgoingError(t);
      session.disconnect();
    }
  }

  /**
   * Reads sftp message. After that, client event is fired.
   *
   * @param event event
   */
  public void handle(HandlerEvent event) {
    ConnectionContext session = event.getConnection();
    try {
      MessageChannel messageChannel = SftpSessionParameters.getMessageChannel(session);
      //
      // Read the next sftp message.
      //
      SshFxp fxp = messageChannel.readMessage(session);
      //
      // Fire client event.
      //
      new ClientEvent(session, fxp).dispatch();

      event.setEvent(fxp);
    }
    catch(Throwable t) {
      logIncomingError(t);
      session.disconnect();
    }
  }

  /**
   * Determines whether the specified sftp version is supported by this service.
   *
   * @param version sftp protocol version
   * @return <code>true</code> if the specified sftp version is supported,
   *         otherwise <code>false</code>
   */
  protected boolean versionSupported(int version) {
    return version == this.version;
  }

  /**
   * Creates and initializes the message channel instance.
   *
   * @param session session context
   */
  protected void initMessageChannel(ConnectionContext session) {
    SftpSessionParameters.setMessageChannel(new MessageChannel(), session);
  }

  /**
   * Initializes the session specific sftp parameters. By default this method
   * creates an instance of MessageChannel object and registers the version
   * message assembler.
   *
   * @param session session context
   * @throws Request.RequestException if an error occurs
   */
  protected void initSessionParameters(ConnectionContext session)
          throws Request.RequestException
  {
    initMessageChannel(session);
    setAssembler(session, VERSION_ASSEMBLER);
  }

  /**
   * Associates the specified message-assembler pair with the specified context
   * instance. After calling this method assembler can be obtained by the
   * message type, if any, or by the message class.
   *
   * @param session session context
   * @param assembler simple message assembler
   */
  protected void setAssembler(ConnectionContext session, SshFxpAssembler assembler) {
    session.setAttribute(new Integer(assembler.getMessageType()), assembler);
    Class[] cls = assembler.getMessageClasses();
    for (Class aCls : cls) {
      session.setAttribute(aCls, assembler);
    }
  }

  /**
   * Binds appropriate session events.
   *
   * @param session session context
   */
  protected void bindSessionEvents(ConnectionContext session) {
    session.bind(HandlerEvent.class, this);
    session.bind(TargetedEvent.class, this);
  }

  private void logOutgoingError(Throwable e) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, strings[0], e);
  }

  private void logIncomingError(Throwable e) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, strings[2], e);
  }

  private static char[] toMaskedChars(String str) {
    char[] asChars = str.toCharArray();
    if (asChars.length == 1) {
      asChars[0] ^= 33;
    }
    
    return asChars;
  }

  private static String xorDecode(char[] chars) {
    int charLen = chars.length;
    for (int i = 0; charLen > i; i++) {
      chars[i] ^= ((i % 5) == 0 ? 105
                                : ((i % 5) == 1 ? 93
                                                : ((i % 5) == 2 ? 2
                                                                : ((i % 5) == 3 ? 31
                                                                                : 33))));
    }
    
    return new String(chars).intern();
  }

}
