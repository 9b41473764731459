package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * {@link Operation} implementation which is reporting file operations. It encapsulates
  * opened/created {@link InputStream} or {@link OutputStream} depending on how it was created.
  */
public class FileOperation extends Operation {

  private final static int MAX_CHUNK_SIZE = 0x100000;

  private final VirtualFileStore fileStore;
  private final SessionContext fileHandle;
  private final VirtualFile file;

  private long appendOffset;
  private InputStream input;
  private OutputStream output;
  private long readPosition;
  private long writePosition;

  private Buffer buffer;
  private long bytesRead;
  private long bytesWritten;
  private boolean appending;

  private static final String messageFormat =
         decodeString(
            decodeChars(
              ""));

  /**
    * Creates instance of operation which is allows to read the specified {@link VirtualFile}.
    * @param session connection context.
    * @param fileStore file storage.
    * @param fileHandle file handle.
    * @param file file/directory in virtual file system.
    * @throws IOException if I/O occurs.
    */
  public static FileOperation createReadingEntry(ConnectionContext session, VirtualFileStore fileStore,
                                                 SessionContext fileHandle, VirtualFile file) throws IOException {
    FileOperation entry = new FileOperation(session, fileStore, fileHandle, file);
    entry.buffer = new Buffer(4096);
    return entry;
  }

  /**
    * Creates instance of operation which is allows to write the specified {@link VirtualFile}.
    * @param session connection context.
    * @param fileStore file storage.
    * @param fileHandle file handle.
    * @param file file/directory in virtual file system.
    * @param append if <code>true</code>, then file will be opened for append.
    * @throws IOException if I/O occurs.
    */
  public static FileOperation createWritingEntry(ConnectionContext session, VirtualFileStore fileStore,
                                                 SessionContext fileHandle, VirtualFile file, boolean append) throws IOException {
    FileOperation entry = new FileOperation(session, fileStore, fileHandle, file);
    entry.appendOffset = append ? file.getLength() : 0;
    entry.appending = true;
    return entry;
  }

  private FileOperation(ConnectionContext session, VirtualFileStore fileStore,
                                                 SessionContext fileHandle, VirtualFile file) {
    super(session);
    Assert.notNull(fileStore);
    this.fileStore = fileStore;
    Assert.notNull(fileHandle);
    this.fileHandle = fileHandle;
    Assert.notNull(file);
    this.file = file;
  }

  /**
   * Returns the file.
   *
   * @return file
   */
  public VirtualFile getFile() {
    return file;
  }

  /**
    * Fetches data from file.
    * @param offset position within the file to start fetching.
    * @param length maximal length of data to fetch
    * @return data or <code>null</code> if EOF has reached.
    * @throws Exception if I/O occurs
    */
  public byte[] readData(long offset, int length) throws Exception {
    beginRead();
    if(input == null) {
      input = fileStore.openInputStreamFor(fileHandle, file, offset);
      readPosition = offset;
    }
    if(readPosition < offset) {
      long skipped = input.skip(offset - readPosition);
      readPosition += skipped;
    }
    if(readPosition > offset && input.available() > 0) {
      return new byte[0];
    }

    if(length > MAX_CHUNK_SIZE) {
      length = MAX_CHUNK_SIZE;
    }

    if(buffer.getLength() < length) {
      buffer.setLength(length);
    }
    int count = input.read(buffer.getBuffer(), 0, length);
    if(count == -1) {
      return null;
    }
    readPosition += count;
    bytesRead += count;
    byte[] data = new byte[count];
    System.arraycopy(buffer.getBuffer(), 0, data, 0, data.length);
    return data;
  }

  /**
    * Stores data to file.
    * @param offset position within the file to start storing.
    * @param data data to be stored.
    * @throws Exception if I/O occurs
    */
  public void writeData(long offset, byte[] data) throws Exception {
    beginWrite();
    offset += appendOffset;
    if (output == null) {
      output = fileStore.openOutputStreamFor(fileHandle, file, offset);
      writePosition = offset;
    }
    if(writePosition < offset) {
      throw new IOException(String.format(messageFormat, offset, writePosition));
    }
    int skipped = (int) (writePosition - offset);
    int count = data.length - skipped;
    if(count <= 0) {
      return;
    }
    output.write(data, skipped, count);
    writePosition += count;
    bytesWritten += count;
  }


  /**
    * Close operation.
    */
  @Override
  public void close() {
    IOTools.close(input);
    IOTools.close(output);
    super.close();
    if(input != null || !appending) {
      fileStore.setModified(fileHandle, file, bytesRead);
    }
    if(output != null || appending) {
      fileStore.setCreated(fileHandle, file, bytesWritten);
    }
    buffer = null;

  }

  private void beginRead() throws Exception {
    fileStore.setTransferLimit(fileHandle, bytesRead);
  }

  private void beginWrite() throws Exception {
    fileStore.setSessionLimit(fileHandle, bytesWritten);
  }

  private static char[] decodeChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 115;
    }
    
    return charArray;
  }

  private static String decodeString(char[] chars) {
    int charLen = chars.length;
    for (int i = 0; charLen > i; i++) {
      chars[i] ^= ((i % 5) == 0 ? 8
                                : ((i % 5) == 1 ? 27
                                                : ((i % 5) == 2 ? 29
                                                                : ((i % 5) == 3 ? 111
                                                                                : 115))));
    }
    
    return new String(chars).intern();
  }

}
