/*
 * Converts opendir requests, a request id followed by a directory path, to and from the stream,
 * and rebuilds them as SshFxpOpendir bound to the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpendir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendirAssembler implements SshFxpAssembler {

  /**
   * The assembler has no fields, so there is nothing to initialise.
   */
  public SshFxpOpendirAssembler() {
    super();
  }

  public int getMessageType() {
    return 11;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpOpendir.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpOpendir fxpOpendir = (SshFxpOpendir) fxp;
    SshUint32.writeValue(fxpOpendir.getId(), out);
    SshString.writeValue(fxpOpendir.getPath(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] path = SshString.readValue(in);
    return new SshFxpOpendir(ctx, id, path);
  }

}
