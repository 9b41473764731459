package com.elrorio.util.io;

/**
 * A {@link DataFile} that can be made again, in the same format, over another {@link DataSource}.
 */
public interface DataSourceFile<T> extends DataFile<T> {

    /**
     * Makes a file of the same format over the given source.
     */
    DataSourceFile<T> copy(DataSource source);
}
