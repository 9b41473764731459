/*
 * Writes and reads fstat requests, which carry only a request id and a handle. restore mirrors
 * store field for field and wraps the result in an SshFxpFstat for the given connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstatAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 8;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpFstat.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    // A message of any other class fails this cast with ClassCastException, so only SshFxpFstat
    // instances may be passed in.
    SshFxpFstat fxpFstat = (SshFxpFstat) fxp;
    SshUint32.writeValue(fxpFstat.getId(), out);
    SshString.writeValue(fxpFstat.getHandle(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] handle = SshString.readValue(in);
    return new SshFxpFstat(ctx, id, handle);
  }

}
