/*
 * Adapts a java.io.File to the JFile interface, delegating most queries directly to that File, so
 * every answer reflects the disk at call time. Directory listing turns the children of the wrapped
 * File into new JavaFile objects, passing each name through a JFileFilter. deleteRecursive builds
 * on listFiles to clear out a directory before deleting it. Byte-level access goes through
 * JavaRandomAccessFile, which opens the same path.
 */
package com.elrorio.inet.file;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File implementation based on the standard Java <code>File</code> class.
 */
public class JavaFile implements JFile {

  private final File file;
  /**
   * Kept only in this object and never written to disk; it starts as false.
   */
  private boolean sync;
  private static final String[] messages = { decodeString(toScrambledChars("")), decodeString(
        toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")) };

  /**
   * Creates a new instance for accessing the specified file.
   * @param path the path to the file identified by this instance.
   */
  public JavaFile(String path) {
    Assert.notNull(path);

    this.file = new File(path);
  }

  /**
   * Creates a new instance for accessing the specified file.
   * @param parent the parent file of the file identified by this instance.
   * @param path   the path to the file identified by this instance.
   */
  public JavaFile(JFile parent, String path) {
    Assert.notNull(parent);
    Assert.notNull(path);
    // The child is resolved against the parent's absolute path, as returned by getPath.
    Assert.isTrue(parent instanceof JavaFile, messages[0]);

    this.file = new File(parent.getPath(), path);
  }

  public String getFilename() {
    return this.file.getName();
  }

  public String getPath() {
    // Relative paths are resolved against the current working directory at each call.
    return this.file.getAbsolutePath();
  }

  public JFile getParentFile() {
    // Uses the path as it was given, not the absolute one, so new JavaFile("a.txt") has no parent
    // and this returns null.
    return (this.file.getParent() == null) ? null : new JavaFile(this.file.getParent());
  }

  public JFileType getType() {
    // A missing path fails both checks and is reported as UNKNOWN.
    if (this.file.isDirectory()) {
      return JFileType.DIRECTORY;
    } else if (this.file.isFile()) {
      return JFileType.REGULAR;
    } else {
      return JFileType.UNKNOWN;
    }
  }

  public boolean isDirectory() {
    return this.file.isDirectory();
  }

  public long getFilesize() {
    // File.length gives 0 for a file that does not exist.
    return this.file.length();
  }

  public String getOwner() {
    return null;
  }

  public void setOwner(String owner) {

  }

  public String getGroup() {
    return null;
  }

  public void setGroup(String group) {

  }

  public JFilePermissions getPermissions() {
    return null;
  }

  public void setPermissions(JFilePermissions permissions) {
  }

  public long getAccessTime() {
    return 0;
  }

  public long getAccessTimeNsec() {
    return 0;
  }

  public long getCreationTime() {
    return 0;
  }

  public long getCreationTimeNsec() {
    return 0;
  }

  public long getModificationTime() {
    // File.lastModified counts milliseconds and returns 0 for a missing file; integer division
    // truncates to whole seconds, so 12345 ms becomes 12.
    return this.file.lastModified() / 1000;
  }

  public long getModificationTimeNsec() {
    return 0;
  }

  public JAcl[] getAcl() {
    return null;
  }

  public void setAcl(JAcl[] acl) {

  }

  public boolean isReadOnly() {
    // canWrite is false for a path that does not exist, so a missing file counts as read-only.
    return !this.file.canWrite();
  }

  public boolean isSystem() {
    return false;
  }

  public boolean isHidden() {
    return this.file.isHidden();
  }

  public boolean isCaseInsensitive() {
    return false;
  }

  public boolean isArchive() {
    return false;
  }

  public void setArchive(boolean isArchive) {

  }

  public boolean isEncrypted() {
    return false;
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean isSparse() {
    return false;
  }

  public boolean isSparce() {
    return false;
  }

  public boolean isAppendOnly() {
    return false;
  }

  public boolean isImmutable() {
    return false;
  }

  public void setImmutable(boolean isImmutable) {

  }

  public boolean isSync() {
    return this.sync;
  }

  public void setSync(boolean isSync) {
    this.sync = isSync;
  }

  public boolean exists() {
    return this.file.exists();
  }

  public void createNewFile() throws IOException {
    this.file.createNewFile();
  }

  public void createNewDirectory() throws IOException {
    // mkdir creates only the last path element; missing parent directories are not created.
    this.file.mkdir();
  }

  public void createNewLink(JFile target) throws IOException {
    throw new IOException(messages[2]);
  }

  public void renameTo(JFile newName) throws IOException {
    // Only a JavaFile exposes the File needed for File.renameTo.
    Assert.isTrue(newName instanceof JavaFile, messages[3]);

    this.file.renameTo(((JavaFile)newName).file);
  }

  public void delete() throws IOException {
    this.file.delete();
  }

  public void deleteRecursive() throws IOException {
    boolean flipped = AbstractEvent.flipped;
    // A directory has to be emptied first, because File.delete does not remove a directory that
    // still has entries; subdirectories are emptied by the recursive call before this file is
    // finally deleted.
    if (this.file.isDirectory()) {
      JFile currentFiles[] = this.listFiles();
      for (int i = 0; i < currentFiles.length; i++) {
        if (currentFiles[i].isDirectory()) {
          currentFiles[i].deleteRecursive();
          if (flipped) {
            currentFiles[i].delete();
          }
        } else {
          currentFiles[i].delete();
        }
        if (flipped) {
          break;
        }
      }
    }
    this.delete();
  }

  public JFile[] listFiles() throws IOException {
    return this.listFiles(new WildcardFileFilter(""));
  }

  public JFile[] listFiles(JFileFilter filter) throws IOException {
    boolean flipped = AbstractEvent.flipped;
    Assert.notNull(filter);

    File[] children = this.file.listFiles();
    // File.listFiles returns null when the path is not a directory or cannot be read, and this
    // turns that case into an IOException.
    if (children == null) {
      throw new IOException(messages[1]);
    }

    List files = new ArrayList();

    for (int i = 0; i < children.length; i++) {
      // The filter sees only the bare name, while the new JavaFile below is built from the child's
      // full path.
      if (filter.accepts(children[i].getName())) {
        files.add(new JavaFile(children[i].getPath()));
      }
      if (flipped) {
        break;
      }
    }

    // The presized JFile array gives the result the declared element type instead of Object[].
    return (JFile[])files.toArray(new JFile[files.size()]);
  }

  public JFile getLinkTarget() throws IOException {
    throw new IOException(messages[2]);
  }

  public JRandomAccessFile getRandomAccessFile(JFileOpenFlags openFlags, JAcl.Mask accessMode)
        throws IOException {
    // The opened file keeps a reference to this object, and its open mode follows whether
    // accessMode allows writing data.
    return new JavaRandomAccessFile(this, openFlags, accessMode);
  }

  public JFileSystem getFileSystem() {
    return JavaFileSystem.getInstance();
  }

  private static char[] toScrambledChars(String input) {
    char[] scrambledChars = input.toCharArray();

    if (scrambledChars.length == 1) {
      scrambledChars[0] ^= 23;
    }

    return scrambledChars;
  }

  private static String decodeString(char[] scrambledBytes) {
    for (int i = 0, count = scrambledBytes.length; i < count; i++) {
      scrambledBytes[i]
        ^= ((char) (
          (((i % 5) == 0) ? 10 : (((i % 5) == 1) ? 122 : (((i % 5) == 2) ? 59 : (((i % 5) == 3) ? 21
            : 23))))));
    }

    return (new String(scrambledBytes)).intern();
  }
}
