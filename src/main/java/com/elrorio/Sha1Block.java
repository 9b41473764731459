package com.elrorio;

/**
 * The SHA-1 compression function (FIPS 180): folds each block of words into the five-word state.
 */
final class Sha1Block implements WordBlockHandler {
    /**
     * Chaining state of five 32-bit words, carried from block to block until reset.
     */
    private final int[] state = new int[5];

    Sha1Block() {
        reset();
    }

    void reset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
    }

    /**
     * w must hold at least 80 ints, with the block's 16 words first; entries 16 to 79 are
     * overwritten by the expansion.
     */
    public void processBlock(int[] w) {
        for (int t = 16; t < 80; t++) {
            w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }
        int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
        for (int t = 0; t < 80; t++) {
            int f, k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            } else {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }
            // Int addition wraps modulo 2^32, which is the arithmetic SHA-1 needs.
            int temp = Integer.rotateLeft(a, 5) + f + e + k + w[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        // The block's result is added to the incoming state, not stored in its place.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
    }

    /**
     * Returns the state as the 20-byte, big-endian digest.
     */
    byte[] toBytes() {
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Byte i comes from word i/4, high byte first; for example, i = 5 takes bits 16 to 23
            // of state[1].
            out[i] = (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
        }
        return out;
    }
}
