/*
 * Encodes handle replies as the request id plus the opaque handle bytes, and decodes them back
 * into SshFxpHandle, reading the fields in the order store writes them.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandleAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 102;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpHandle.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpHandle fxpHandle = (SshFxpHandle) fxp;
    SshUint32.writeValue(fxpHandle.getId(), out);
    SshString.writeValue(fxpHandle.getHandle(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    // The handle is kept as the raw byte array that SshString.readValue returns and is not decoded
    // to text here.
    byte[] handle = SshString.readValue(in);
    return new SshFxpHandle(ctx, id, handle);
  }

}
