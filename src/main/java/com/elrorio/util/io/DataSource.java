package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place that data is read from and written to as streams (a file, memory, a resource, ...).
 * Each call opens a new stream, which the caller closes.
 */
public interface DataSource {

    boolean writeAllowed();

    boolean readAllowed();

    /**
     * Check readAllowed first. The implementations here throw IOException for an unavailable
     * direction.
     */
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
