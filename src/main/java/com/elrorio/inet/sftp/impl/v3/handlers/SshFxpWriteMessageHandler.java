/*
 * Answers SFTP write requests with SshFxpStatus replies, keeping the inherited write logic and
 * overriding only the success and error replies. handle binds SshFxpWrite to this instance on the
 * event's ConnectionContext and installs the write and status assemblers, which every connection
 * shares. Replies carry the request id, a status code and, for errors, two texts decoded once at
 * class load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpWriteAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpWrite;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpWriteMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpWriteMessageHandler {

    /**
     * Static, so every connection gets the same write and status assembler instances.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpWriteAssembler(),
            new SshFxpStatusAssembler()
    };

    /**
     * Index 0 is the first text of the error reply and index 1 is the second.
     */
    private static final String[] messages = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))
    };

    public SshFxpWriteMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    @Override
    public void handle(ProtocolEvent protocolEvent) {
        // Maps SshFxpWrite messages on this connection to this instance, then sets the shared
        // assemblers.
        ConnectionContext connectionContext = protocolEvent.getState();
        connectionContext.bind(SshFxpWrite.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    @Override
    protected void sendOKMessage(ConnectionContext connectionContext, long id) {
        // Success is code 0 with empty texts, echoing the request's id.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 0, "", "");
        sshFxpStatus.send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext connectionContext, long id) {
        // Code 4 is the SFTP generic failure status.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 4, messages[0], messages[1]);
        sshFxpStatus.send();
    }

    // Decoding helpers for the obfuscated status texts.
    private static char[] toKeyedChars(String s) {
        // toCharArray gives a fresh array. Only a one-char array is XORed here, with 43, which is
        // decodeString's index-4 key.
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) (key[0] ^ 43);
        }
        return key;
    }

    /**
     * XORs the array in place with the repeating key 17, 87, 66, 63, 43 and interns the result.
     * One char gets 43 and then 17, a net XOR of 58.
     */
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            char c = key[i];
            // For i = 11, 11 % 5 = 1, so that char is XORed with 87.
            int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 17;
                    break;
                case 1:
                    xor = 87;
                    break;
                case 2:
                    xor = 66;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 43;
                    break;
            }
            // Every key is below 128, so the cast back to char keeps the high bits as they were.
            c = (char) (c ^ xor);
            key[i] = c;
        }
        return new String(key).intern();
    }

}
