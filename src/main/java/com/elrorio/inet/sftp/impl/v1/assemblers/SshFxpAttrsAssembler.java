/*
 * Converts attribute-reply messages to and from their wire form. store writes the request id and
 * then the attribute block, and restore reads them back in that same order into a new SshFxpAttrs
 * tied to the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrsAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 105;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpAttrs.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    // The cast throws ClassCastException for any other message class, so callers must route here
    // only the class that getMessageClasses lists.
    SshFxpAttrs fxpAttrs = (SshFxpAttrs) fxp;
    SshUint32.writeValue(fxpAttrs.getId(), out);
    AttrsAssembler.store(fxpAttrs.getAttrs(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    Attrs attrs = AttrsAssembler.restore(in);
    return new SshFxpAttrs(ctx, id, attrs);
  }

}
