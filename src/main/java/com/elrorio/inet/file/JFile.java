package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file of some file system, local or remote.
 */
public interface JFile {

  /**
   * The name, path and parent accessors declare no IOException, unlike the metadata and mutation
   * calls that follow.
   */
  String getFilename();

  String getPath();

  JFile getParentFile();

  JFileType getType() throws IOException;

  boolean isDirectory() throws IOException;

  long getFilesize() throws IOException;

  String getOwner() throws IOException;

  void setOwner(String owner) throws IOException;

  String getGroup() throws IOException;

  void setGroup(String group) throws IOException;

  JFilePermissions getPermissions() throws IOException;

  void setPermissions(JFilePermissions permissions) throws IOException;

  long getAccessTime() throws IOException;

  long getModificationTime() throws IOException;

  boolean exists() throws IOException;

  void createNewFile() throws IOException;

  void createNewDirectory() throws IOException;

  void renameTo(JFile target) throws IOException;

  void delete() throws IOException;

  void deleteRecursive() throws IOException;

  JFile[] listFiles() throws IOException;

  JFile[] listFiles(JFileFilter filter) throws IOException;

  /**
   * The requested access is given with JAcl.Mask bits rather than a separate mode type.
   */
  JRandomAccessFile getRandomAccessFile(JFileOpenFlags openFlags, JAcl.Mask accessMode) throws IOException;

  JFileSystem getFileSystem();
}
