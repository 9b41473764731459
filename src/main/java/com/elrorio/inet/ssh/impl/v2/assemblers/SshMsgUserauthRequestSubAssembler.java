/*
 * Contract for the codec of one user-authentication method: getMethod names the method, and
 * restoreMessage gets two byte arrays besides the stream that holds the method-specific fields.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgUserauthRequestSubAssembler {

    public String getMethod();

    public Class[] getMessageClasses();

    public void storeMessage(SshMsg sshMsg, OutputStream out) throws IOException;

    public SshMsg restoreMessage(ConnectionContext cc, byte[] publickey, byte[] s, InputStream in) throws IOException;

}
