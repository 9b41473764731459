package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * Derives the initial vectors, cipher keys and MAC keys from the result of a key exchange (RFC 4253, section 7.2):
 * HASH(K || H || X || session_id), extended by HASH(K || H || K1 || ...) until the wanted length is reached.
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;
    private byte[] sessionId;

    /**
     * @param sharedSecret the shared secret K, already encoded as an mpint.
     * @param exchangeHash the exchange hash H.
     * @param digest       the key exchange's hash function.
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
        // The first exchange's hash doubles as the session identifier. Later key exchanges keep
        // that first identifier, which setSessionId restores.
        this.sessionId = exchangeHash;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] createClientServerIV(int length) {
        return create('A', length);
    }

    public byte[] createServerClientIV(int length) {
        return create('B', length);
    }

    public byte[] createClientServerCipherKey(int length) {
        return create('C', length);
    }

    public byte[] createServerClientCipherKey(int length) {
        return create('D', length);
    }

    public byte[] createClientServerMacKey(int length) {
        return create('E', length);
    }

    public byte[] createServerClientMacKey(int length) {
        return create('F', length);
    }

    /**
     * Synchronized because all six derivations share one MessageDigest and reset it. The first
     * block hashes K, H, the letter as one byte ('A' is 0x41) and the session id. Each further
     * block hashes K, H and all key bytes produced so far. For example, a 32-byte digest with
     * length 40 takes 32 bytes from the first block and 8 from the second.
     */
    private synchronized byte[] create(char letter, int length) {
        byte[] result = new byte[length];
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] block = digest.digest();
        int filled = 0;
        while (true) {
            int n = Math.min(block.length, length - filled);
            System.arraycopy(block, 0, result, filled, n);
            filled += n;
            if (filled >= length) {
                return result;
            }
            digest.reset();
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(result, 0, filled);
            block = digest.digest();
        }
    }
}
