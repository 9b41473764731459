package com.elrorio.util.io;

/**
 * Reads and writes objects of type T in one stream format.
 */
public interface DataCodec<T> extends DataReader<T>, DataWriter<T> {
}
