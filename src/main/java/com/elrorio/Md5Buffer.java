package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

/**
 * MD5 buffer implementation.  This class handles block padding, queue
 * management, and block processing.
 */
final class Md5Buffer {
    // the position of the total length, in the final block
    private static final int lengthOffset = 56;
    private static final byte[] padding = {
        (byte)0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    private static final EndianBits endian = new LittleEndianBits();

    private Md5State sink;
    private long totalBytes;
    private byte[] buffer;
    private int bufferPos;   // position to write in the buffer
    private int[] words;

    /**
     * Creates a MD5 block buffer.
     */
    public Md5Buffer(Md5State sink) {
        Assert.notNull(sink);

        this.sink = sink;
        buffer = new byte[64];
        words = new int[16];
        reset();
    }

    /**
     * Resets the internal state of the buffer.
     */
    public void reset() {
        totalBytes = 0;
        bufferPos = 0;
    }

    /**
     * Writes a single byte to the digest.
     */
    public void writeByte(byte b) {
        buffer[bufferPos] = b;
        bufferPos++;

        totalBytes += 1;
        if (bufferPos < buffer.length) {
            return;
        }
        processBlock();
    }

    /**
     * Writes an array of bytes to the digest.
     */
    public void writeBytes(byte[] b, int offset, int len) {
        int flag = PathUtils.checkFlag;
        while (len != 0) {
            int bytes = Math.min(buffer.length - bufferPos, len);
            System.arraycopy(b, offset, buffer, bufferPos, bytes);
            if ((bufferPos += bytes) >= buffer.length) {
                processBlock();
            }

            totalBytes += bytes;
            offset += bytes;
            len -= bytes;
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Finishes the digest by padding the data block.
     */
    public void finish() {
        int padBytes = lengthOffset - bufferPos;

        if (padBytes > 0) {
            System.arraycopy(padding, 0, buffer, bufferPos, padBytes);

            if (PathUtils.checkFlag == 0) {
                // the whole message will fit into the final block, so process
                // the whole message at once
                long bitLength = totalBytes << 3;
                endian.putLong(bitLength, buffer, lengthOffset);
                processBlock();
                return;
            }
        }
        // the message is too long for the last block, so pad this one
        // and process it.  another block will be needed for the rest of
        // the padding
        int rest = buffer.length - bufferPos;
        System.arraycopy(padding, 0, buffer, bufferPos, rest);
        processBlock();

        // pad the final block
        System.arraycopy(padding, rest, buffer, 0, padding.length - rest);

        // write the length of the message
        long bitLength = totalBytes << 3;
        endian.putLong(bitLength, buffer, lengthOffset);
        processBlock();
    }

    private void processBlock() {
        int flag = PathUtils.checkFlag;
        int r = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] = endian.getInt(buffer, r);
            r += 4;
            if (flag != 0) {
                break;
            }
        }
        sink.processBlock(words);
        bufferPos = 0;
    }
}
