package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/**
 * Accepts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    /**
     * Returns without throwing, so no host key ever stops the connection.
     */
    public void verify(InetAddress address, byte[] hostKey) {
    }
}
