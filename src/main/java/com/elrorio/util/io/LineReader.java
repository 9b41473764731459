package com.elrorio.util.io;

import java.io.IOException;

/**
 * A source of text lines.
 */
public interface LineReader {

    /** The next line, or null when there are no more. */
    String read() throws IOException;

    /**
     * Called by LineInputStream.close. It cannot report a failure as an IOException.
     */
    void close();
}
