/*
 * Answers every SFTP symlink request with a status of code 8, which is SFTP's
 * operation-unsupported status. No link is created. handle(ProtocolEvent) binds SshFxpSymlink to
 * this instance on the connection and installs the symlink and status assemblers, which every
 * connection shares. handle(SshFxpSymlink) sends the reply with the request id, then marks the
 * request handled. The two reply texts are decoded once, when the class loads.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpSymlinkAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpSymlink;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpSymlinkMessageHandler extends AbstractSshFxpHandler implements SshFxpSymlink.Handler {

    /**
     * Static, so the same symlink and status assembler instances are used on every connection.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpSymlinkAssembler(),
            new SshFxpStatusAssembler()
    };

    /**
     * Index 1 is the first text of the reply and index 0 is the second.
     */
    private static final String[] messages = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))
    };

    public SshFxpSymlinkMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        // Maps SshFxpSymlink messages on this connection to this instance, then sets the shared
        // assemblers.
        ConnectionContext connectionContext = protocolEvent.getState();
        connectionContext.bind(SshFxpSymlink.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    /**
     * The reply goes to the connection the request arrived on; setHandled is called only after it
     * is sent.
     */
    public void handle(SshFxpSymlink sshFxpSymlink) {
        ConnectionContext connectionContext = sshFxpSymlink.getConnection();
        long id = sshFxpSymlink.getId();
        sendStatusMessage(connectionContext, id);
        sshFxpSymlink.setHandled();
    }

    /**
     * Code 8 is the SFTP operation-unsupported status, carrying the request id.
     */
    protected void sendStatusMessage(ConnectionContext connectionContext, long id) {
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 8, messages[1], messages[0]);
        sshFxpStatus.send();
    }

    // Decoding helpers for the obfuscated status texts.
    private static char[] toKeyedChars(String s) {
        // The array is a fresh copy. A single char is XORed with 105, the index-4 key of
        // decodeString; any other length is left unchanged.
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) (key[0] ^ 105);
        }
        return key;
    }

    /**
     * XORs the array in place with the repeating key 91, 20, 71, 90, 105, then interns it. One
     * char gets 105 and then 91, a net XOR of 50.
     */
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            char c = key[i];
            // For i = 3, 3 % 5 = 3, so that char is XORed with 90.
            int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 91;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 71;
                    break;
                case 3:
                    xor = 90;
                    break;
                default:
                    xor = 105;
                    break;
            }
            // Every key is below 128, so the cast to char changes only the low 7 bits.
            c = (char) (c ^ xor);
            key[i] = c;
        }
        return new String(key).intern();
    }

}
