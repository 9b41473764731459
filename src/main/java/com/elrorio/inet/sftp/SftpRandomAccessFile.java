package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 *  <code>SftpRandomAccessFile</code> is SFTP implementation of
 *  {@link JRandomAccessFile} interface.
 */
public class SftpRandomAccessFile implements JRandomAccessFile {

  protected final SftpClient client;
  /** File handle. */
  protected byte[] handle = null;
  /** Current position in the remote file. */
  protected long filePointer = 0;

  protected JFile file = null;

  private static final String[] strings =
  {

    decodeString(decodeChars("")), decodeString(decodeChars(""))

  };

  private static byte[] openHandle(SftpFile file, JFileOpenFlags flags, JAcl.Mask perms) throws SftpException {
    Assert.notNull(file);
    Assert.notNull(flags);
    Assert.notNull(perms);

    SftpClient client = (SftpClient) file.getFileSystem();
    return client.open(file.getPath(), flags, perms, new SftpFileAttributes());
  }

  /**
   *  Creates instance of sftp random access file.
   *
   * @param file file
   * @param flags file open flags
   * @param perms file access permissions
   * @throws SftpException in case of sftp client protocol errors
   */
  public SftpRandomAccessFile(SftpFile file, JFileOpenFlags flags, JAcl.Mask perms) throws SftpException {
    this(openHandle(file, flags, perms), (SftpClient) file.getFileSystem());
    this.file = file;
  }

  /**
   *  Creates instance of sftp random access file.
   *
   * @param handle file handle
   * @param client sftp client
   */
  protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
    Assert.notNull(handle);
    Assert.notNull(client);

    this.handle = handle;
    this.client = client;
  }

  /**
   * Closes this random access file stream and releases any system resources
   * associated with the stream. A closed random access file cannot perform
   * input or output operations and cannot be reopened.
   *
   * @throws IOException if an I/O error occurs.
   */
  public synchronized void close() throws IOException {
    //
    // Close only if it is not already closed.
    //
    if (handle == null) {
      return;
    }
    try {
      client.close(handle);
      handle = null;
    }
    catch (SftpException e) {
      throw new IOException(e.getMessage());
    }
  }
  /**
   *  Returns current file pointer.
   *
   * @return current file pointer
   */
  public synchronized long getFilePointer() {
    return filePointer;
  }
  /**
   *  Sets new file pointer.
   *
   * @param filePointer file pointer
   */
  public synchronized void setFilePointer(long filePointer) {
    Assert.greaterOrEqual(filePointer, 0L, strings[1] + filePointer);

    this.filePointer = filePointer;
  }
  /**
   * Reads a byte of data from this random access file. This method blocks if no
   * input is yet available.
   *
   * @return the byte read, or -1 if the end of the file has been reached.
   * @throws IOException if an I/O error occurs.
   */
  public synchronized int read() throws IOException {
    byte[] b = new byte[1];
    int ret = read(b);
    if (ret > -1) {
      ret = b[0] & 0xFF;
    }
    return ret;
  }
  /**
   * Read bytes from the encapsulated stream into <code>bytes</code> array.
   *
   * @param bytes holds read bytes
   * @return number of bytes read, or <code>-1</code> if end of stream reached
   * @throws IOException on a protocol error
   */
  public synchronized int read(byte[] bytes) throws IOException {
    return read(bytes, 0, bytes.length);
  }
  /**
   * Read at most <code>nbytes</code> bytes from the encapsulated stream into
   * the <code>bytes</code> array.
   *
   * @param bytes holds read bytes
   * @param offset offset where to start to put read bytes in <code>bytes</code>
   *        array
   * @param nbytes maximum number of bytes to read
   * @return number of bytes read, or <code>-1</code> if end of stream reached
   * @throws IOException on a protocol error
   */
  public synchronized int read(byte[] bytes, int offset, int nbytes) throws IOException {
    ensureNotClosed();
    try {
      byte[] data = client.read(handle, filePointer, nbytes);
      if (data == null) {
        return -1;
      }
      int toCopy = nbytes > data.length ? data.length : nbytes;
      System.arraycopy(data, 0, bytes, offset, toCopy);
      filePointer += toCopy;
      return toCopy;
    }
    catch (SftpException e) {
      throw new IOException(e.getMessage());
    }
  }
  /**
   * Writes the specified byte to this random access file. The write starts at
   * the current file pointer.
   *
   * @param b the <code>byte</code> to be written.
   * @throws IOException if an I/O error occurs.
   */
  public synchronized void write(int b) throws IOException {
    byte[] oneByte = new byte[1];
    oneByte[0] = (byte) (b & 255);
    write(oneByte);
  }
  /**
   * Write <code>bytes</code> byte array into encapsulated stream.
   *
   * @param bytes data to be written
   * @throws IOException on a protocol error
   */
  public synchronized void write(byte[] bytes) throws IOException {
    write(bytes, 0, bytes.length);
  }
  /**
   * Write <code>nbytes</code> bytes from <code>bytes</code> byte array,
   * starting with <code>offset</code> offset from the start of an array, into
   * the encapsulated stream.
   *
   * @param bytes data to be written
   * @param offset where in <code>bytes</code> array to start to read actual
   *        bytes to write
   * @param nbytes number of bytes to write
   * @throws IOException on a protocol error
   */
  public synchronized void write(byte[] bytes, int offset, int nbytes) throws IOException {
    ensureNotClosed();
    byte[] dataToWrite = new byte[nbytes];
    System.arraycopy(bytes, offset, dataToWrite, 0, dataToWrite.length);
    // Writes a block of data to this random access file. The write starts at
    // the current file pointer.
    try {
      client.write(handle, filePointer, dataToWrite);
      filePointer += nbytes;
    }
    catch (SftpException e) {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * {@inheritDoc}
   */
  public JFile getFile() {
    return file;
  }

  protected void ensureNotClosed() throws IOException {
    if (handle == null) {
      throw new IOException(strings[0]);
    }
  }

  private static char[] decodeChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 116;
    }
    
    return charArray;
  }

  private static String decodeString(char[] chars) {
    int charLen = chars.length;
    for (int i = 0; charLen > i; i++) {
      chars[i] ^= ((i % 5) == 0 ? 78
                                : ((i % 5) == 1 ? 93
                                                : ((i % 5) == 2 ? 78
                                                                : ((i % 5) == 3 ? 38
                                                                                : 116))));
    }
    return new String(chars).intern();
  }

}
