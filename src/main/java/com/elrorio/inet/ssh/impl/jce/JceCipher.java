package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Cipher;

import java.security.GeneralSecurityException;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher of the Java Cryptography Extension, such as "AES/CBC/NoPadding" or "AES/CTR/NoPadding".
 */
final class JceCipher implements Cipher {

    /**
     * Kept across calls and fed with update rather than doFinal, so chaining or counter state
     * carries from one packet to the next.
     */
    private final javax.crypto.Cipher cipher;

    static JceCipher createEncipher(String provider, String algorithm, byte[] key, byte[] iv) {
        return new JceCipher(provider, algorithm, javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
    }

    static JceCipher createDecipher(String provider, String algorithm, byte[] key, byte[] iv) {
        return new JceCipher(provider, algorithm, javax.crypto.Cipher.DECRYPT_MODE, key, iv);
    }

    private JceCipher(String provider, String algorithm, int mode, byte[] key, byte[] iv) {
        try {
            cipher = javax.crypto.Cipher.getInstance(algorithm, provider);
            // The key algorithm is the transformation up to the first slash: "AES/CTR/NoPadding"
            // gives "AES"; a name without a slash is used whole.
            String keyAlgorithm = algorithm.indexOf('/') < 0 ? algorithm : algorithm.substring(0, algorithm.indexOf('/'));
            cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            // Wraps a missing provider or algorithm, or a bad key or IV, naming the algorithm.
            throw new IllegalStateException(algorithm + ": " + e.getMessage(), e);
        }
    }

    public int getBlockLength() {
        return cipher.getBlockSize();
    }

    public void process(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        try {
            cipher.update(input, inputOffset, length, output, outputOffset);
        } catch (ShortBufferException e) {
            // Thrown when output lacks room from outputOffset for the processed bytes.
            throw new IllegalStateException(e);
        }
    }
}
