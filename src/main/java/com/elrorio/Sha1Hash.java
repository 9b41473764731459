package com.elrorio;

/**
 * A SHA-1 message digest.
 */
public class Sha1Hash {
    private final Sha1Block block = new Sha1Block();
    /**
     * The digest feeds its words into this block state, so reset clears both.
     */
    private final Sha1Digest digest = new Sha1Digest(block);

    /**
     * Returns the length of a digest in bytes.
     */
    public int getLength() {
        return 20;
    }

    public void update(byte b) {
        digest.updateByte(b);
    }

    public void update(byte[] data) {
        digest.updateBytes(data, 0, data.length);
    }

    public void update(byte[] data, int offset, int length) {
        digest.updateBytes(data, offset, length);
    }

    /**
     * Returns the digest of all input since the last reset, and resets.
     */
    public byte[] digest() {
        digest.finish();
        byte[] result = block.toBytes();
        // Resets so the next call starts a new message.
        reset();
        return result;
    }

    /**
     * Returns the digest of the given data alone.
     */
    public byte[] digest(byte[] data) {
        // Discards input left over from earlier update calls before hashing data.
        reset();
        update(data);
        return digest();
    }

    public void reset() {
        digest.reset();
        block.reset();
    }
}
