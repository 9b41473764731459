/*
 * Serializes close requests as a request id followed by the handle bytes, and parses them back in
 * the same order into an SshFxpClose bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpCloseAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 4;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpClose.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpClose fxpClose = (SshFxpClose) fxp;
    SshUint32.writeValue(fxpClose.getId(), out);
    SshString.writeValue(fxpClose.getHandle(), out);
  }

  /**
   * Fields are read strictly in the order store writes them because the stream carries no field
   * tags, so swapping these two reads would misparse every message.
   */
  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] handle = SshString.readValue(in);
    return new SshFxpClose(ctx, id, handle);
  }

}
