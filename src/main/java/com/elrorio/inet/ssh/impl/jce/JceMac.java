package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Mac;

import java.security.GeneralSecurityException;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC of the Java Cryptography Extension, such as "HmacSHA1" or "HmacMD5".
 */
final class JceMac implements Mac {

    private final javax.crypto.Mac mac;

    /**
     * Uses the algorithm name both for the Mac and for its key.
     */
    JceMac(String provider, String algorithm, byte[] key) {
        try {
            mac = javax.crypto.Mac.getInstance(algorithm, provider);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + ": " + e.getMessage(), e);
        }
    }

    public int getLength() {
        return mac.getMacLength();
    }

    /**
     * Feeds the sequence number as four big-endian bytes: 258 becomes 00 00 01 02.
     */
    public void update(int sequenceNumber) {
        mac.update((byte) (sequenceNumber >>> 24));
        mac.update((byte) (sequenceNumber >>> 16));
        mac.update((byte) (sequenceNumber >>> 8));
        mac.update((byte) sequenceNumber);
    }

    public void update(byte[] bytes, int offset, int length) {
        mac.update(bytes, offset, length);
    }

    public void compute(byte[] output, int offset) {
        try {
            // Writes getLength bytes at offset; doFinal also resets the Mac for the next packet.
            mac.doFinal(output, offset);
        } catch (ShortBufferException e) {
            // Thrown when output lacks getLength bytes from offset.
            throw new IllegalStateException(e);
        }
    }
}
