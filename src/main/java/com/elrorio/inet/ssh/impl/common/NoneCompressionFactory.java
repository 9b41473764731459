package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the "none" compression.
 */
public class NoneCompressionFactory implements CompressionFactory {

    /**
     * Each call returns a new instance, one per direction.
     */
    public Compression createCompressor() {
        return new NullCompression();
    }

    public Compression createDecompressor() {
        return new NullCompression();
    }
}
