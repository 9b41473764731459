package com.elrorio;

import java.io.File;

public interface FileCompressor {

    /**
     * compress the file in place
     *
     * @param file file
     * @throws CompressionException
     */
    void compressInPlace(File file) throws CompressionException;

    /**
     * Compress the file to the location
     *
     * @param sourceFile source file
     * @param destDir    dest path
     * @throws CompressionException
     */
    void compressTo(File sourceFile, File destDir) throws CompressionException;

    /**
     * decompress the file in place
     *
     * @param file file
     * @throws CompressionException
     */
    void decompressInPlace(File file) throws CompressionException;

    /**
     * Decompress the file to the location
     *
     * @param gzFile  file
     * @param destDir path
     * @throws CompressionException
     */
    void decompressTo(File gzFile, File destDir) throws CompressionException;

    void addListener(CompressionListener listener);

    void removeListener(CompressionListener listener);

}
