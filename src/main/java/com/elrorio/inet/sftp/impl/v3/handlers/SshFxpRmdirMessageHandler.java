/*
 * Answers SFTP remove-directory requests with SshFxpStatus replies, keeping the inherited rmdir
 * logic and overriding only the reply sent for each outcome. handle binds SshFxpRmdir to this
 * instance in the event's ConnectionContext and installs a static assembler set that all
 * connections share. Each reply carries the request id, a status code and two texts from a table
 * built once at class load.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRmdirAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpRmdirMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRmdirMessageHandler {

    /**
     * Static, so every connection this handler is wired into gets the same rmdir and status
     * assembler instances.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpRmdirAssembler(),
            new SshFxpStatusAssembler()
    };

    /**
     * Index 0 is the second text in every failure reply here. Indexes 3, 2 and 1 give the first
     * text for invalid path, permission denied and error.
     */
    private static final String[] messages = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
    };

    public SshFxpRmdirMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    /**
     * Maps SshFxpRmdir messages on this connection to this instance, then sets the shared
     * assemblers on that same context.
     */
    @Override
    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connectionContext = protocolEvent.getState();
        connectionContext.bind(SshFxpRmdir.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    /**
     * Code 0 with empty texts is the success reply; the id is the one the request carried.
     */
    @Override
    protected void sendOKMessage(ConnectionContext connectionContext, long id) {
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 0, "", "");
        sshFxpStatus.send();
    }

    @Override
    protected void sendInvalidPathMessage(ConnectionContext connectionContext, long id) {
        // Code 2 is the SFTP no-such-file status.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 2, messages[3], messages[0]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendPermissionDeniedMessage(ConnectionContext connectionContext, long id) {
        // Code 3 is the SFTP permission-denied status.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 3, messages[2], messages[0]);
        sshFxpStatus.send();
    }

    @Override
    protected void sendErrorMessage(ConnectionContext connectionContext, long id, Throwable ex) {
        // Code 4 is the SFTP generic failure status.
        SshFxpStatus sshFxpStatus = new SshFxpStatus(connectionContext, id, 4, messages[1], messages[0]);
        sshFxpStatus.send();
    }

    // Decoding helpers for the obfuscated status texts.
    private static char[] toKeyedChars(String s) {
        // A fresh char array is made. Only a single-char array is XORed here, with 58, the value
        // decodeString applies at index 4.
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) (key[0] ^ 58);
        }
        return key;
    }

    /**
     * XORs the array in place with the repeating key 2, 102, 54, 21, 58, then interns the result.
     * A one-char input gets 58 and then 2, a net XOR of 56.
     */
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            char c = key[i];
            // For i = 9, 9 % 5 = 4 falls to the default branch, which uses 58.
            int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 102;
                    break;
                case 2:
                    xor = 54;
                    break;
                case 3:
                    xor = 21;
                    break;
                default:
                    xor = 58;
                    break;
            }
            // All keys are below 128, so the cast back to char leaves bits 7 to 15 unchanged.
            c = (char) (c ^ xor);
            key[i] = c;
        }
        return new String(key).intern();
    }

}
