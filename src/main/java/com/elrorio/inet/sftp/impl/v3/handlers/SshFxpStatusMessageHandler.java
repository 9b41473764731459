/*
 * Replies to an incoming SshFxpStatus with a status of code 8, which is SFTP's
 * operation-unsupported status. The reply uses the same request id and two texts from a table
 * decoded once at class load. handle(ProtocolEvent) binds SshFxpStatus to this instance on the
 * connection and installs one status assembler that all connections share. handle(SshFxpStatus)
 * then sends the reply and marks the received message handled.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpStatusMessageHandler extends AbstractSshFxpHandler implements SshFxpStatus.Handler {

    /**
     * A static one-element array, so all connections share this status assembler instance.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpStatusAssembler()
    };

    /**
     * Index 0 is the first text of the reply and index 1 is the second.
     */
    private static final String[] messages = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))
    };

    public SshFxpStatusMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        // Maps incoming SshFxpStatus messages on this connection to this instance, then sets the
        // shared assembler.
        ConnectionContext connectionContext = protocolEvent.getState();
        connectionContext.bind(SshFxpStatus.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    /**
     * Sends the reply on the connection the received status came from, and only after that marks
     * the status as handled.
     */
    public void handle(SshFxpStatus sshFxpStatus) {
        ConnectionContext connectionContext = sshFxpStatus.getConnection();
        long id = sshFxpStatus.getId();
        sendStatusMessage(connectionContext, id);
        sshFxpStatus.setHandled();
    }

    /**
     * Code 8 is the SFTP operation-unsupported status, sent with the id of the message that
     * prompted it.
     */
    protected void sendStatusMessage(ConnectionContext connectionContext, long id) {
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 8, messages[0], messages[1]);
        sshFxpStatus.send();
    }

    // Decoding helpers for the obfuscated status texts.
    private static char[] toKeyedChars(String s) {
        // Only a one-char input is pre-XORed here, with 67, the same value decodeString uses at
        // index 4. Other lengths pass through unchanged.
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) (key[0] ^ 67);
        }
        return key;
    }

    /**
     * XORs each char in place with the key 110, 81, 63, 26, 67, chosen by index modulo 5. One char
     * gets 67 and then 110, a net XOR of 45.
     */
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            char c = key[i];
            // For i = 5, 5 % 5 = 0, so that char is XORed with 110 again.
            int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 110;
                    break;
                case 1:
                    xor = 81;
                    break;
                case 2:
                    xor = 63;
                    break;
                case 3:
                    xor = 26;
                    break;
                default:
                    xor = 67;
                    break;
            }
            // Keys are all below 128, so the upper bits of each char survive the cast.
            c = (char) (c ^ xor);
            key[i] = c;
        }
        return new String(key).intern();
    }

}
