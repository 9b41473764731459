package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes big-endian data into a byte array; {@link #toByteArray()} hands out what was written since the last call.
 */
public class ByteArrayDataWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream output = new DataOutputStream(bytes);

    public void writeInt(int value) throws IOException {
        // Four bytes, big-endian, so 1 is written as 00 00 00 01.
        output.writeInt(value);
    }

    public void write(byte[] data) throws IOException {
        output.write(data);
    }

    /**
     * Returns the bytes written since the last call and starts afresh.
     */
    public byte[] toByteArray() {
        byte[] result = bytes.toByteArray();
        // Resetting lets each call return only what was written since the last one. The putty key
        // derivation relies on this to hash just the four counter bytes of each round.
        bytes.reset();
        return result;
    }
}
