package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** File implementation based upon the Java <tt>RandomAccessFile</tt> class. */
public class JavaRandomAccessFile implements JRandomAccessFile {

  private RandomAccessFile randomAccessFile;
  private JFile file;

  /** Create a <tt>JavaRandomAccessFile</tt> from a <tt>JFile</tt>.
   * @param file the <tt>JFile</tt> from which we wish to create the Java file.
   * @param openFlags the open flags for this file; must not be <code>null</code>.
   * @param accessMode the access mask; whether it allows writing data selects the mode the file is opened in. */
  public JavaRandomAccessFile(JFile file, JFileOpenFlags openFlags, JAcl.Mask accessMode) throws FileNotFoundException {
    Assert.notNull(file);
    Assert.notNull(openFlags);

    String mode = "";
    if (accessMode.writeData()) {
      mode += "";
    }

    this.randomAccessFile = new RandomAccessFile(file.getPath(), mode);
    this.file = file;
  }

  public void close() throws IOException {
    this.randomAccessFile.close();
  }

  public long getFilePointer() throws IOException {
    return this.randomAccessFile.getFilePointer();
  }

  public void setFilePointer(long pointer) throws IOException {
    this.randomAccessFile.seek(pointer);
  }

  public int read() throws IOException {
    return this.randomAccessFile.read();
  }

  public int read(byte[] b) throws IOException {
    return this.randomAccessFile.read(b);
  }

  public int read(byte[] b, int offset, int length) throws IOException {
    return this.randomAccessFile.read(b, offset, length);
  }

  public void write(int b) throws IOException {
    this.randomAccessFile.write(b);
  }

  public void write(byte[] b) throws IOException {
    this.randomAccessFile.write(b);
  }

  public void write(byte[] b, int offset, int length) throws IOException {
    this.randomAccessFile.write(b, offset, length);
  }

  public JFile getFile() {
    return this.file;
  }
}
