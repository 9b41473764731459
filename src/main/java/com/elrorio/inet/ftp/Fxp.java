package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FXP class is used for transferring files or directories in server-to-server mode.
 * To provide progress events, an FXP object notifies added FxpListeners when a file transfer
 * starts, ends or fails.
 */
public class Fxp {

  private static final MatcherFactory matcherFactory;

  static {
    matcherFactory = new JDKMatcherFactory();
  }

  private Vector listeners = new Vector();

  private static final String[] commands = {
    decodeToString(decodeToChars("")),
    decodeToString(decodeToChars(""))
  };

  /**
   * Add FxpListener.
   *
   * @param listener FxpListener
   */
  public void addFxpListener(FxpListener listener) {
    Vector temp = (Vector) listeners.clone();
    temp.addElement(listener);
    synchronized (this) {
      listeners = temp;
    }
  }

  /**
   * Remove FxpListener.
   *
   * @param listener FxpListener
   */
  public void removeFxpListener(FxpListener listener) {
    if (!listeners.contains(listener)) {
      return;
    }
    Vector temp = (Vector) listeners.clone();
    temp.removeElement(listener);
    synchronized (this) {
      listeners = temp;
    }
  }

  private void ensureConnected(Ftp source, Ftp target) throws FtpException {
    if (!source.isConnected()) {
      source.connect();
    }
    if (!target.isConnected()) {
      target.connect();
    }
  }

  /**
   * Transfer the directory contents from the source to the specified dir on the target.
   *
   * @param source Source Ftp object.
   * @param target Target FTP object.
   * @param dir    Name of directory to transfer.
   * @throws FtpException Exception thrown if error.
   */
  public void transferDir(Ftp source, Ftp target, String dir) throws FtpException {
    ensureConnected(source, target);

    FtpException ftpException = null;

    String sourceDir = source.getDir();
    String targetDir = target.getDir();

    source.setDir(dir);
    // create the directory on the target; any failure (e.g. it already exists) is ignored
    try {
      target.makeDir(dir);
    } catch (Exception e) {
      // if it already exists, nothing happens
    }
    target.setDir(dir);
    try {
      Enumeration items = source.getDirListing();
      while (items.hasMoreElements()) {
        FtpFile ftpFile = (FtpFile) items.nextElement();
        if (!ftpFile.isDirectory()) {
          transfer(source, target, ftpFile.getFilename());
        } else {
          transferDir(source, target, ftpFile.getFilename());
        }
      }
    } catch (FtpException e) {
      ftpException = e;
    } finally {
      source.setDir(sourceDir);
      target.setDir(targetDir);
    }

    if (ftpException != null) {
      throw ftpException;
    }
  }

  /**
   * Transfers a file of the specified name from the source Ftp site to the target Ftp site.
   * This method spawns two threads:  one to perform a retr and another to perform a stor.
   *
   * @param source   Source Ftp object.
   * @param target   Target Ftp object.
   * @param filename File to transfer.
   * @throws FtpException Exception thrown when file cannot be sent or received.
   */
  public void transfer(Ftp source, Ftp target, String filename) throws FtpException {
    ensureConnected(source, target);

    fireFxpStart(source, target, filename);
    String response = source.issueCommand(commands[0]);
    StringTokenizer stringTokenizer = new StringTokenizer(response);

    for (int i = 0; i < 4; i++) // skip past intro response from this command
    {
      stringTokenizer.nextToken();
    }
    response = stringTokenizer.nextToken();
    response = response.substring(1, response.lastIndexOf(""));
    target.issueCommand(commands[1] + response);

    new FxpRetr(this, source, target, filename).start();

    FxpStor stor = new FxpStor(this, source, target, filename);
    stor.start();

    while (stor.isAlive()) {
      // while the FxpStor thread is busy working, wait for it to finish
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        // if the sleep fails, well...  not much we can do about it.
      }
    }
    fireFxpEnd(source, target, filename);
  }

  /**
   * Transfers multiple files with the specified pattern string from the source Ftp site to the target Ftp site.
   *
   * @param source           Source Ftp object.
   * @param target           Target Ftp object.
   * @param filenamePattern String filename pattern.
   * @throws FtpException Exception thrown when file cannot be sent or received.
   */
  public void mtransfer(Ftp source, Ftp target, String filenamePattern) throws FtpException {
    Matcher matcher = createMatcher(filenamePattern);
    Enumeration items = source.getDirListing();
    while (items.hasMoreElements()) {
      FtpFile file = (FtpFile) items.nextElement();
      String filename = file.getFilename();
      if (!file.isDirectory() && matcher.matches(filename)) {
        transfer(source, target, filename);
      }
    }
  }

  protected void fireFxpStart(Ftp source, Ftp target, String filename) {
    FxpStartEvent fxpStartEvent = new FxpStartEvent(source, target, filename);
    for (int i = 0; i < listeners.size(); i++) {
      FxpListener listener = (FxpListener) listeners.elementAt(i);
      listener.fxpStart(fxpStartEvent);
    }
  }

  protected void fireFxpEnd(Ftp source, Ftp target, String filename) {
    FxpEndEvent fxpEndEvent = new FxpEndEvent(source, target, filename);
    for (int i = 0; i < listeners.size(); i++) {
      FxpListener listener = (FxpListener) listeners.elementAt(i);
      listener.fxpEnd(fxpEndEvent);
    }
  }

  protected void fireFxpFailed(Ftp source, Ftp target, String filename, Exception exception) {
    FxpFailedEvent fxpFailedEvent = new FxpFailedEvent(source, target, filename, exception);
    for (int i = 0; i < listeners.size(); i++) {
      FxpListener listener = (FxpListener) listeners.elementAt(i);
      listener.fxpFailed(fxpFailedEvent);
    }
  }

  private Matcher createMatcher(String pattern) throws FtpException {
    try {
      return StringTools.isValidString(pattern) ? matcherFactory.create(pattern)
          : new PositiveMatcher();
    } catch (Exception e) {
      throw new FtpException(e);
    }
  }

  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xa;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 46;
          break;
        case 2:
          key = 45;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 10;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

}
