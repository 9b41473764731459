/*
 * Downloads one remote file over SFTP into a local path and records a result message. execute()
 * runs init(), downloadFile() and setResultMessage() in that order; init() must come first because
 * downloadFile() uses the client it prepares. downloadFile() deletes any existing local file, then
 * hands a DownloadOperation to Attemptable with the retry settings, so every call of the operation
 * is one attempt. Each attempt connects, chooses a transfer mode, downloads or resumes, and always
 * disconnects; a local file left non-empty by an earlier attempt makes the next attempt resume
 * instead of starting over.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * SFTP file download action implementation
 */

public class SftpFileDownloadAction extends AbstractSftpAction {
  protected static final String DESCRIPTION;

  static {
    // Runs before DESCRIPTORS is built; strings is declared further down but may be assigned here
    // because it is not read before its declaration.
    DESCRIPTION = decodeString(prepareChars(""));
    String[] x = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };
    strings = x;
  }


  /**
   * Shared connection and retry settings plus this action's two required properties, a string
   * field and a file field; the same array is returned on every call.
   */
  protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
      HOSTNAME_DESCRIPTOR,
      PORT_DESCRIPTOR,
      TIMEOUT_DESCRIPTOR,
      USERNAME_DESCRIPTOR,
      PASSWORD_DESCRIPTOR,
      PRIVATE_KEY_FILE_DESCRIPTOR,
      PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
      new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
      new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
      TRANSFER_MODE_DESCRIPTOR,
      RETRY_LIMIT_DESCRIPTOR,
      RETRY_INTERVAL_DESCRIPTOR,
      UPLOAD_BUFFER_SIZE_DESCRIPTOR,
      DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
      USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
      START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
      DEBUG_FILE_DESCRIPTOR,
      TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
      LOG_ACTION_DESCRIPTOR,
  };

  protected String remoteFile;
  protected String localFile;

  public SftpFileDownloadAction() {
    // The second entry of strings becomes the superclass argument.
    super(strings[1]);
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }


  @Override
  protected void execute() throws Exception {
    init();

    downloadFile();

    setResultMessage();
  }

  protected void init() throws Exception {
    initClient();
  }

  protected void downloadFile() throws Exception {
    try {
      File dst = new File(localFile);
      // The boolean from delete() is not checked, so a file that could not be deleted keeps its
      // length and the first attempt will try to resume from it.
      dst.delete();

      DownloadOperation operation = new DownloadOperation(client, remoteFile, dst, transferMode);

      // The count passed is retryLimit + 1, so a retry limit of 2 gives 3.
      Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);

      attemptable.call();

      // Reached only when the attempts end without an exception, so a failed download fires no
      // event.
      fireExternalFileDownloaded(dst);
    } finally {
      // Runs whether or not the download succeeded.
      cleanup();
    }
  }

  protected void setResultMessage() {
    // strings[0] is a format pattern that receives remoteFile.
    resultMessage = String.format(strings[0], remoteFile);
  }

  private final static String[] strings;

  /**
   * Only a one-character input is changed here; longer and empty inputs come back untouched.
   */
  private static char[] prepareChars(String rawString) {
    char[] chars = rawString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 60);
    }
    return chars;
  }

  /**
   * The key repeats every five positions, so positions 0 and 5 get the same key.
   */
  private static char key(int n) {
    switch (n % 5) {
      case 0:
        return 25;
      case 1:
        return 11;
      case 2:
        return 77;
      case 3:
        return 42;
      default:
        return 60;
    }
  }

  /**
   * Each character is XORed in place with the key for its position, and the interned result is
   * returned.
   */
  private static String decodeString(char[] code) {
    int n = 0;
    for (int i = 0, c = code.length; c > i; i++) {
      code[i] = (char) (code[i] ^ key(n++));
    }
    return (new String(code)).intern();
  }

  /**
   * One download attempt; it keeps no state between calls, so Attemptable may call it again.
   */
  public static class DownloadOperation implements Callable<Void> {

    private final Sftp client;
    private final String remoteFile;
    private final File localFile;
    private final String transferMode;

    private static final String[] strings;
    static {
      String[] x = new String[]{
          decodeChars(encodeChars("")),
          decodeChars(encodeChars("")),
          decodeChars(encodeChars("")),
      };
      strings = x;
    }

    public DownloadOperation(Sftp client, String remoteFile, File localFile, String transferMode) {
      this.client = client;
      this.remoteFile = remoteFile;
      this.localFile = localFile;
      this.transferMode = transferMode;
    }

    public Void call() throws Exception {
      try {
        // A fresh connection every time, because cleanup() in the finally block disconnects after
        // each attempt.
        client.connect();

        prepareOperation();

        downloadFile();

        return null;
      } finally {
        cleanup();
      }
    }

    private void prepareOperation() {
      // The local file's name is later resolved against this directory; a bare file name has no
      // parent, so null is passed.
      client.setLocalDir(localFile.getParentFile());
      initTransferMode();
    }

    private void downloadFile() throws Exception {
      if (shouldResume()) {
        tryResume();
        return;
      }
      client.download(localFile.getName(), remoteFile);
    }

    private void cleanup() {
      client.disconnect();
    }

    private void initTransferMode() {
      // Calling equals on the constant tolerates a null transferMode; if no entry matches, the
      // client's mode is left as it was.
      if (strings[0].equals(transferMode)) {
        client.setAscii();
      } else if (strings[2].equals(transferMode)) {
        client.setBinary();
      } else if (strings[1].equals(transferMode)) {
        client.setAuto(true);
      }
    }

    private boolean shouldResume() {
      // After the initial delete, a non-empty file means an earlier attempt wrote part of it; for
      // example, 4096 bytes already on disk gives 4096 as the resume offset.
      return localFile.length() > 0;
    }

    // Falls back to a full download when resuming fails
    private void tryResume() throws Exception {
      try {
        client.resumeDownload(remoteFile, localFile.length());
      } catch (Exception ignore) {
        client.download(localFile.getName(), remoteFile);
      }
    }

    /**
     * Only a one-character input is changed here; longer and empty inputs come back untouched.
     */
    private static char[] encodeChars(String x) {
      char[] c = x.toCharArray();
      if (c.length == 1) {
        c[0] = (char) (c[0] ^ '\023');
      }
      return c;
    }

    private static char key(int n) {
      switch (n % 5) {
        case 0:
          return 47;
        case 1:
          return 9;
        case 2:
          return 7;
        case 3:
          return 50;
        default:
          return 19;
      }
    }

    /**
     * Works on the given array in place, XORing each character with the key for its position.
     */
    private static String decodeChars(char[] x) {
      int n = 0;
      char[] res = x;
      int ib;
      for (int i = 0, c = res.length; c > i; i++) {
        ib = i;
        res[ib] = (char) (res[ib] ^ key(n++));
      }
      return new String(res).intern();
    }

  }

}
