/*
 * Declares a byte sink that reports its size, accepts single bytes, whole arrays or array ranges,
 * and can drain or transform bytes.
 */
package com.elrorio;

public interface ByteStream {

    int size();

    void flush();

    void writeByte(byte b);

    void write(byte[] bytes);

    void writeRange(byte[] bytes, int offset, int length);

    byte[] drain();

    byte[] transform(byte[] bytes);

    byte[] transformRange(byte[] bytes, int offset, int length);
}
