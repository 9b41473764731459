package com.elrorio.inet.file;

/**
 * A file system whose files are reached by path.
 */
public interface JFileSystem {

  /**
   * Neither getFile overload declares IOException.
   */
  JFile getFile(String path);

  JFile getFile(JFile parent, String path);

  boolean isClosed();
}
