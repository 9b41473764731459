package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.IOException;
import java.security.KeyPair;

/**
 * A key exchange method of SSH (RFC 4253, section 7): runs over a transport, on the client or the server side, and
 * hands back the {@link KeyCreator} for the new keys.
 */
public abstract class KeyExchange {

    public static boolean eventFlag;

    protected final String algorithm;
    /**
     * The transport carries every message of the exchange. It also supplies the version strings,
     * the KEXINIT messages and the host key verifier.
     */
    protected final Transport transport;

    protected KeyExchange(String algorithm, Transport transport) {
        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Runs the client side; with <code>verify</code> the server's signature of the exchange hash is checked.
     */
    public abstract KeyCreator runClient(boolean verify, KeyFormat keyFormat) throws IOException;

    /**
     * Runs the server side, signing the exchange hash with the host keys.
     */
    public abstract KeyCreator runServer(KeyPair serverKeys, KeyFormat keyFormat) throws IOException;
}
