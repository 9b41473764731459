package com.elrorio.inet.ssh.transport.mac;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "none" MAC of SSH (RFC 4253, section 6.4): a {@link Mac} of length zero, in force until the first key exchange
 * ends. It is initialized from the start.
 */
public final class NullMac extends Mac {

    public static final String ALGORITHM = "none";

    public NullMac() {
        // No provider is given, so all work goes to the Spi below.
        super(new Spi(), null, ALGORITHM);
        try {
            // Mac refuses update and doFinal until init has run, so init runs here with a one-byte
            // key. The Spi ignores the key.
            init(new SecretKeySpec(new byte[1], ALGORITHM));
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Spi extends MacSpi {
        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
        }

        /**
         * Zero length, so this MAC adds no bytes to a packet.
         */
        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
