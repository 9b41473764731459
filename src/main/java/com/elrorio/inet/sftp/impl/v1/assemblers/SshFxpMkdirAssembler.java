/*
 * Serializes mkdir requests as id, path and then an attribute block for the new directory, and
 * restores them in that order into SshFxpMkdir. Both methods depend on the two sides using
 * identical field order.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdirAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 14;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpMkdir.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpMkdir fxpMkdir = (SshFxpMkdir) fxp;
    SshUint32.writeValue(fxpMkdir.getId(), out);
    SshString.writeValue(fxpMkdir.getPath(), out);
    // The attributes follow the path, so restore must read the path before handing the stream to
    // AttrsAssembler.restore.
    AttrsAssembler.store(fxpMkdir.getAttrs(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] path = SshString.readValue(in);
    Attrs attrs = AttrsAssembler.restore(in);
    return new SshFxpMkdir(ctx, id, path, attrs);
  }

}
