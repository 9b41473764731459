package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.util.Assert;

import java.net.InetAddress;

/**
 * Accepts a server's host key only when its fingerprint is among the known keys of that host.
 */
public class HostKeyFingerprintVerifier implements HostKeyVerifier {

    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        Assert.notNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    public void verify(InetAddress address, byte[] hostKey) throws InvalidHostKeyException {
        // The key is accepted if listed under the numeric address or the host name. getHostName
        // may do a reverse lookup, so that name can differ from the one connected to.
        if (knownKeys.isKnown(address.getHostAddress(), hostKey) || knownKeys.isKnown(address.getHostName(), hostKey)) {
            return;
        }
        // The fingerprint is in the message so it can be compared with the expected key.
        throw new InvalidHostKeyException("Unknown host key " + SshHostKeys.fingerprint(hostKey) + " of " + address);
    }
}
