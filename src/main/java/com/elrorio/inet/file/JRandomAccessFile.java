package com.elrorio.inet.file;

import java.io.IOException;

/**
 * Open file of a {@link JFileSystem}, read and written at a movable position.
 */
public interface JRandomAccessFile {

  /**
   * In JavaFile, every call to getRandomAccessFile makes a new handle of this kind.
   */
  void close() throws IOException;

  long getFilePointer() throws IOException;

  void setFilePointer(long pointer) throws IOException;

  int read() throws IOException;

  int read(byte[] b) throws IOException;

  int read(byte[] b, int offset, int length) throws IOException;

  void write(int b) throws IOException;

  void write(byte[] b) throws IOException;

  void write(byte[] b, int offset, int length) throws IOException;

  /**
   * Returns the file this handle was opened on.
   */
  JFile getFile();
}
