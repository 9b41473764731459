/*
 * Handles the wire form of fsetstat requests: the id, then the file handle, then an attribute
 * block encoded by AttrsAssembler. restore reads the three in that exact order and builds an
 * SshFxpFsetstat for the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstatAssembler implements SshFxpAssembler {

  public SshFxpFsetstatAssembler() {
    super();
  }

  public int getMessageType() {
    return 10;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpFsetstat.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpFsetstat fxpFsetstat = (SshFxpFsetstat) fxp;
    SshUint32.writeValue(fxpFsetstat.getId(), out);
    SshString.writeValue(fxpFsetstat.getHandle(), out);
    // The attribute block comes last and its encoding belongs to AttrsAssembler, so any change
    // there also changes this message's layout, and restore must call AttrsAssembler.restore at
    // the matching point.
    AttrsAssembler.store(fxpFsetstat.getAttrs(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] handle = SshString.readValue(in);
    Attrs attrs = AttrsAssembler.restore(in);
    return new SshFxpFsetstat(ctx, id, handle, attrs);
  }

}
