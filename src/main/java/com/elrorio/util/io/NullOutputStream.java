package com.elrorio.util.io;

import java.io.OutputStream;

/**
 * Discards all that is written to it.
 */
public class NullOutputStream extends OutputStream {

    /**
     * Accepts and drops any input without checking the arguments. The inherited flush and close
     * also do nothing.
     */
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
