package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.InvalidHostKeyException;

import java.net.InetAddress;

/**
 * Decides whether the host key an SSH server shows during key exchange is accepted.
 */
public interface HostKeyVerifier {

    /**
     * @param address the server's address.
     * @param hostKey the server's public host key blob, as sent in SSH_MSG_KEXDH_REPLY.
     * @throws InvalidHostKeyException if the key is not accepted.
     */
    void verify(InetAddress address, byte[] hostKey) throws InvalidHostKeyException;
}
