package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the compressions of one SSH compression algorithm, for each direction.
 */
public interface CompressionFactory {

    /**
     * One instance per direction, since each keeps its own state.
     */
    Compression createCompressor();

    Compression createDecompressor();
}
