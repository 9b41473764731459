package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ClientEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the sftp protocol upon receiving of <code>SimpleEvent</code> event:
 * reads the client's init message and posts a start-protocol-version request.
 */
public class ServerProtocolService extends CommonEventContext implements BindHandler, MessageEventHandler {

  protected final MessageChannel channel = new MessageChannel();
  protected static final SshFxpInitAssembler INIT_ASSEMBLER =
    new SshFxpInitAssembler();

  protected final Logger logger = Logger.getLogger(strings[2]);

  private static final String[] strings =
  {

    xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")),
    xorDecode(toMaskedChars(""))
  };

  /**
   * Binds this service's session events.
   *
   * @param session session context
   * @return <code>true</code>
   */
  public boolean bind(ConnectionContext session) {
    bindSessionEvents(session);
    return true;
  }

  /**
   * Starts the sftp protocol. Reads the <code>SshFxpInit</code> message from
   * the underlying stream.
   *
   * @param event message event
   */
  public void handle(SimpleEvent event) {
    ConnectionContext session = event.getConnection();

    //
    // Fire protocol started event.
    //
    new ProtocolEvent(this, session).dispatch();
    //
    // Register the init message assembler.
    //
    session.setAttribute(
      new Integer(INIT_ASSEMBLER.getMessageType()),
      INIT_ASSEMBLER);
    //
    // Read sshFxpInit message from the client.
    //
    try {
      SshFxpInit fxpInit = (SshFxpInit) channel.readMessage(session);
      //
      // Fire client event.
      //
      new ClientEvent(session, fxpInit).dispatch();
      //
      // Post start protocol version request event which is obtained by one of
      // the bound protocol version service.
      //
      startProtocolVersion(session, fxpInit);

      event.setHandled();
    }
    catch(Exception e) {
      logError(e);
      session.disconnect();
    }
  }

  /**
   * Binds appropriate session-events.
   *
   * @param session session context
   */
  protected void bindSessionEvents(ConnectionContext session) {
    session.bind(SimpleEvent.class, this);
  }

  /**
   * Starts protocol version service by posting start-protocol-version-request
   * to be handled by one of the protocol version service. If the requested
   * version is not supported this service tries to negotiate the best version
   * it can support.
   *
   * @param session session context
   * @param init event for starting the sftp protocol
   * @throws Exception if an error occurs
   */
  protected void startProtocolVersion(ConnectionContext session, SshFxpInit init)
            throws Exception
  {
    int version = init.getVersion();
    while (version > 0) {
      try {
        StartProtocolVersionRequest request =
          new StartProtocolVersionRequest(session, version);
        //
        // Post appropriate request which is handled by a nested handler.
        //
        post(request);
        break;
      }
      catch(Request.RequestNotHandledException e) {
      }
      version--;
    }
    if(version <= 0) {
      throw new Exception(strings[1] + init.getVersion());
    }
  }

  private void logError(Exception e) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, strings[0], e);
  }

  private static char[] toMaskedChars(String str) {
    char[] asChars = str.toCharArray();
    if (asChars.length == 1) {
      asChars[0] ^= 7;
    }
    
    return asChars;
  }

  private static String xorDecode(char[] chars) {
    int charLen = chars.length;
    for (int i = 0; charLen > i; i++) {
      chars[i] ^= ((i % 5) == 0 ? 1
                                : ((i % 5) == 1 ? 62
                                                : ((i % 5) == 2 ? 2
                                                                : ((i % 5) == 3 ? 68
                                                                                : 7))));
    }
    
    return new String(chars).intern();
  }

}
