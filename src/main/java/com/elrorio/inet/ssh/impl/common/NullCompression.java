package com.elrorio.inet.ssh.impl.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The "none" compression: writes the bytes as they are.
 */
public class NullCompression implements Compression {

    public void process(byte[] input, int offset, int length, OutputStream output) throws IOException {
        output.write(input, offset, length);
    }
}
