/*
 * Serializes readdir requests, made of a request id and a directory handle, and parses them back
 * in the same order into an SshFxpReaddir for the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddirAssembler implements SshFxpAssembler {

  /**
   * The assembler has no fields, so construction sets nothing up.
   */
  public SshFxpReaddirAssembler() {
    super();
  }

  public int getMessageType() {
    return 12;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpReaddir.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpReaddir fxpReaddir = (SshFxpReaddir) fxp;
    SshUint32.writeValue(fxpReaddir.getId(), out);
    SshString.writeValue(fxpReaddir.getHandle(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] handle = SshString.readValue(in);
    // The handle bytes go to the message unchanged; restore only splits the stream into the id and
    // the handle.
    return new SshFxpReaddir(ctx, id, handle);
  }

}
