package com.elrorio.util.io;

import java.io.IOException;

/**
 * An object of type T kept in a {@link DataSource}, read and written whole.
 */
public interface DataFile<T> {

    boolean writeAllowed();

    boolean readAllowed();

    /**
     * Replaces the stored object. read returns it whole.
     */
    void write(T data) throws IOException;

    T read() throws IOException;
}
