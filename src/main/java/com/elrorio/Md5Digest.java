/*
 * Computes an MD5 digest: written bytes go to an Md5Buffer bound to the same Md5State, and drain
 * reads that state's four words as the result. Buffer and state are shared, so flush resets both,
 * and drain flushes after reading so the instance can start anew.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

/**
 * MD5 digest calculation.
 *
 * @see Md5State
 */
public final class Md5Digest implements ByteStream {
    private static final int DIGEST_LENGTH = 16;
    private static final EndianBits ENDIAN = new LittleEndianBits();

    private Md5State state;
    private Md5Buffer buffer;

    public static int instances;

    /**
     * Constructs <code>Md5Digest</code> with specified <code>state</code>.
     *
     * @param state state
     */
    public Md5Digest(Md5State state) {
        Assert.notNull(state);
        this.state  = state;
        this.buffer = new Md5Buffer(this.state);
    }

    /**
     * Constructs <code>Md5Digest</code> with default <code>state</code>.
     */
    public Md5Digest() {
        this(new Md5Core());
    }

    public int size() {
        return DIGEST_LENGTH;
    }

    public void flush() {
        buffer.reset();
        state.reset();
    }

    public void writeByte(byte b) {
        buffer.writeByte(b);
    }

    public void write(byte[] data) {
        writeRange(data, 0, data.length);
    }

    public void writeRange(byte[] data, int offset, int length) {
        buffer.writeBytes(data, offset, length);
    }

    public byte[] drain() {
        buffer.finish();

        byte[] result = new byte[DIGEST_LENGTH];
        // Words A to D go little-endian at offsets 0, 4, 8 and 12, filling all 16 bytes.
        ENDIAN.putInt(state.getStateA(), result, 0);
        ENDIAN.putInt(state.getStateB(), result, 4);
        ENDIAN.putInt(state.getStateC(), result, 8);
        ENDIAN.putInt(state.getStateD(), result, 12);

        // Resetting only after the words are copied keeps them from reading as initial values.
        this.flush();

        return result;
    }

    public byte[] transform(byte[] data) {
        return transformRange(data, 0, data.length);
    }

    public byte[] transformRange(byte[] data, int offset, int length) {
        // Bytes written earlier stay buffered, so they are included in this digest too.
        writeRange(data, offset, length);
        return drain();
    }
}
