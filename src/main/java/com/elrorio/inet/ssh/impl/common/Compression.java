package com.elrorio.inet.ssh.impl.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The payload compression of one direction of an SSH connection; keeps its state from one packet to the next.
 */
public interface Compression {

    /**
     * Compresses or decompresses <code>length</code> bytes of <code>input</code> and writes the result.
     */
    void process(byte[] input, int offset, int length, OutputStream output) throws IOException;
}
