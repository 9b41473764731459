/*
 * Converts a key-exchange-init message, message type 20, to and from its wire form. storeMessage
 * writes the cookie bytes with no prefix, then ten length-prefixed strings, a boolean and a 32-bit
 * unsigned value. restoreMessage reads the same fields in the same order and builds a new
 * SshMsgKexinit bound to the given connection context. The two methods must stay in step field by
 * field, because only the string prefixes mark where one field ends and the next begins.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Has no fields, so a single instance can encode and decode any number of messages.
 */
public final class SshMsgKexinitAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgKexinit.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshMsgKexinit m = (SshMsgKexinit)msg;

        // The cookie is written raw, with no length prefix, so restoreMessage can recover it only
        // if exactly 16 bytes go out here.
        out.write(m.getCookie());
        SshString.writeValue(m.getKexAlgorithms(), out);
        SshString.writeValue(m.getServerHostKeyAlgorithms(), out);
        SshString.writeValue(m.getClientServerEncryptionAlgorithms(), out);
        SshString.writeValue(m.getServerClientEncryptionAlgorithms(), out);
        SshString.writeValue(m.getClientServerMacAlgorithms(), out);
        SshString.writeValue(m.getServerClientMacAlgorithms(), out);
        SshString.writeValue(m.getClientServerCompressionAlgorithms(), out);
        SshString.writeValue(m.getServerClientCompressionAlgorithms(), out);
        SshString.writeValue(m.getClientServerLanguages(), out);
        SshString.writeValue(m.getServerClientLanguages(), out);
        // The flag and the reserved value close the message, and restoreMessage reads them last in
        // this same order.
        SshBoolean.writeValue(m.isFirstKexPacketFollows(), out);
        SshUint32.writeValue(m.getReserved(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // The cookie size is fixed at 16 because the stream carries no length for it.
        byte[] cookie = new byte[16];
        IOTools.read(cookie, in);
        byte[] kexAlgorithms = SshString.readValue(in);
        byte[] serverHostKeyAlgorithms = SshString.readValue(in);
        // Java evaluates declarators left to right, so the client-to-server value is still read
        // before the server-to-client one, as storeMessage wrote them.
        byte[] clientServerEncryptionAlgorithms = SshString.readValue(in), serverClientEncryptionAlgorithms =
                SshString.readValue(in);
        byte[] clientServerMacAlgorithms = SshString.readValue(in), serverClientMacAlgorithms = SshString.readValue(in);
        byte[] clientServerCompressionAlgorithms = SshString.readValue(in);
        byte[] serverClientCompressionAlgorithms = SshString.readValue(in);
        byte[] clientServerLanguages = SshString.readValue(in), serverClientLanguages = SshString.readValue(in);
        boolean firstKexPacketFollows = SshBoolean.readValue(in);
        long reserved = SshUint32.readValue(in);

        // Constructor arguments follow the wire order, with the context first.
        return new SshMsgKexinit(context, cookie, kexAlgorithms, serverHostKeyAlgorithms,
                clientServerEncryptionAlgorithms, serverClientEncryptionAlgorithms, clientServerMacAlgorithms,
                serverClientMacAlgorithms, clientServerCompressionAlgorithms, serverClientCompressionAlgorithms,
                clientServerLanguages, serverClientLanguages, firstKexPacketFollows, reserved);
    }
}
