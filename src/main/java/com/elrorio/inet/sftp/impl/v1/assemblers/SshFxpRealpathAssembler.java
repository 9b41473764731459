/*
 * Converts realpath requests, an id followed by a path, to and from the stream, and restores them
 * in that order into an SshFxpRealpath tied to the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpathAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 16;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpRealpath.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpRealpath fxpRealpath = (SshFxpRealpath) fxp;
    SshUint32.writeValue(fxpRealpath.getId(), out);
    SshString.writeValue(fxpRealpath.getPath(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] path = SshString.readValue(in);
    // The path is handed over as raw bytes; no resolution or decoding happens in this assembler.
    return new SshFxpRealpath(ctx, id, path);
  }

}
