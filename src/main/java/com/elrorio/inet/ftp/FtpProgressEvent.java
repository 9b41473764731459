package com.elrorio.inet.ftp;

/**
 * <p>Extends {@link FtpEvent} to fire events related to FTP file 
 * transfers. Events are passed to registered {@link FtpListener}s.
 *
 */
public class FtpProgressEvent extends FtpEvent {
  
  /**
   * Defines upload action for this event source, for use with mode property
   */
  public static final int UPLOAD = 0;
  /**
   * Defines download action for this event source, for use with mode property
   */
  public static final int DOWNLOAD = 1;
  
  private long bytes;
  
  private long totalBytes;
  
  private long readBytes;
  
  private String filename;
  
  private String absolutePath;
  
  private int mode;
  
  /**
   * Constructs an <code>FtpProgressEvent</code> out of the given parameters.
   * 
   * @param source the event source
   * @param filename property populating {@link #getFilename}
   * @param absolutePath property populating {@link #getAbsolutePath}
   * @param mode property populating {@link #getMode}
   * @param bytes property populating {@link #getBytes}
   * @param totalBytes property populating {@link #getTotalBytes}
   */
  public FtpProgressEvent(Object source, String filename, String absolutePath, 
      int mode, long bytes, long totalBytes) {
    super(source);
    this.filename = filename;
    this.absolutePath = absolutePath;
    this.mode = mode;
    this.bytes = bytes;
    this.readBytes = 0;
    this.totalBytes = totalBytes;
  }

  public FtpProgressEvent(Object source, String filename, String absolutePath,
      int mode, long bytes, long readBytes, long totalBytes) {
    super(source);
    this.filename = filename;
    this.absolutePath = absolutePath;
    this.mode = mode;
    this.bytes = bytes;
    this.readBytes = readBytes;
    this.totalBytes = totalBytes;
  }

  /**
   * @return total read bytes so far
   */
  public long getReadBytes() {
    return readBytes;
  }
  
  /**
   * Returns the type of action this event source is 
   * performing: upload or download.
   * 
   * @return type of action
   */
  public int getMode() {
    return mode;
  }

  /**
   * Returns the filename of the uploaded / downloaded file.
   * 
   * @return filename
   */
  public String getFilename() {
    return filename;
  }

  /**
   * Returns the absolute path of the uploaded / downloaded file
   * 
   * @return absolute path
   */
  public String getAbsolutePath() {
    return absolutePath;
  }

  /**
   * @return total transferred so far
   */
  public long getBytes() {
    return bytes;
  }

  /**
   * @return total size
   */
  public long getTotalBytes() {
    return totalBytes;
  }

  /**
   * Accepts this event and passes it to the given {@link FtpListener}.
   * 
   * @see FtpEvent#accept
   */
  @Override
  public void accept(FtpListener listener) {
    if (listener != null) {
      listener.progress(this);
    }
  }

}
