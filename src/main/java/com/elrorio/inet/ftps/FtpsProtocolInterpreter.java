package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;

/**
 * Runs FTP requests over the control connection of an FTPS client.
 */
public class FtpsProtocolInterpreter implements ClientProtocolInterpreter {

  private final FtpsClient client;

  /**
   * Holds no state of its own; every command and reply goes through this client's control
   * connection.
   */
  public FtpsProtocolInterpreter(FtpsClient client) {
    this.client = client;
  }

  public void sendCommand(String command) throws FtpException {
    client.sendCommand(command);
  }

  /**
   * Read the final reply to the last command, all its lines.
   */
  public String receiveReply() throws FtpException {
    // Whatever readResponse returns is flattened with toString, so a multi-line reply reaches the
    // caller as one string.
    return client.readResponse().toString();
  }
}
