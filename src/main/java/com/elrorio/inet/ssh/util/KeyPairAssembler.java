package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Restores a key pair from a private key file in any of the formats read here: OpenSSH, PuTTY and SSH.com, RSA or DSA.
 */
public class KeyPairAssembler {

    /**
     * Formats are tried in this order and the first that reads the bytes wins.
     */
    private final KeyPairFormat[] formats = {
            new com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat()
    };

    /**
     * Tries each format in turn.
     *
     * @throws IOException if no format reads the bytes with that passphrase.
     */
    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws IOException {
        StringBuilder failures = new StringBuilder();
        for (KeyPairFormat format : formats) {
            try {
                return format.restoreKeyPair(bytes, passphrase);
            } catch (FormatException e) {
                // Each refusal is kept so the final exception tells why every format failed.
                failures.append(' ').append(e.getMessage());
            } catch (RuntimeException e) {
                // Runtime exceptions are caught too, so one parser failing on bytes of another
                // format doesn't stop the rest.
                failures.append(' ').append(e);
            }
        }
        throw new IOException("Unsupported key file or wrong passphrase:" + failures);
    }
}
