/*
 * Encodes data messages as an id followed by the payload written as an SSH string, and decodes
 * them in the same order into SshFxpData. The payload byte array is passed through without being
 * inspected.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpDataAssembler implements SshFxpAssembler {

  /**
   * The assembler has no fields, so construction has nothing to set up and one instance can be
   * reused for many messages.
   */
  public SshFxpDataAssembler() {
    super();
  }

  public int getMessageType() {
    return 103;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpData.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpData fxpData = (SshFxpData) fxp;
    SshUint32.writeValue(fxpData.getId(), out);
    SshString.writeValue(fxpData.getData(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] data = SshString.readValue(in);
    return new SshFxpData(ctx, id, data);
  }

}
