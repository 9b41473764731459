package com.elrorio.inet.file;

/**
 * The local file system, through {@link JavaFile}.
 */
public final class JavaFileSystem implements JFileSystem {

  /**
   * Created once, when the class loads.
   */
  private static final JavaFileSystem instance = new JavaFileSystem();

  private JavaFileSystem() {
  }

  public static JavaFileSystem getInstance() {
    return instance;
  }

  /**
   * Returns a new JavaFile on every call; nothing is cached.
   */
  public JFile getFile(String path) {
    return new JavaFile(path);
  }

  public JFile getFile(JFile parent, String path) {
    // The parent must be a JavaFile, as checked in the JavaFile constructor.
    return new JavaFile(parent, path);
  }

  /** The local file system is never closed. */
  public boolean isClosed() {
    return false;
  }
}
