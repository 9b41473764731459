/*
 * Callback for a finished compression or a finished decompression of one file.
 */
package com.elrorio;

import java.util.EventListener;

public interface CompressionListener extends EventListener {

    void onCompressed(FileEvent event);

    void onDecompressed(DecompressedEvent event);

}
