/*
 * Uploads one local file over SFTP into a remote directory and records whether it was sent.
 * execute() runs init(), uploadFile() and setResultMessage() in order; init() resets fileUploaded,
 * which the result message depends on. uploadFile() connects first so it can list the remote
 * directory when overwriting is disabled. If a file with the same name exists there,
 * FileExistsException stops the upload without an error. Otherwise an UploadOperation runs through
 * Attemptable. The operation counts its own finished calls, so every call after the first resumes
 * from the remote file's size if resumeOnFail is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

/**
 * SFTP file upload action implementation
 */

public class SftpFileUploadAction extends AbstractSftpAction {
  protected static final String DESCRIPTION;

  static {
    // Runs before DESCRIPTORS is built; strings is declared further down but may be assigned here
    // because it is not read before its declaration.
    DESCRIPTION = decodeString(prepareChars(""));
    String[] x = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };
    strings = x;
  }


  /**
   * Shared connection and retry settings, two required properties (a file field and a string
   * field) and two optional boolean properties whose fields start as true.
   */
  protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
      HOSTNAME_DESCRIPTOR,
      PORT_DESCRIPTOR,
      TIMEOUT_DESCRIPTOR,
      USERNAME_DESCRIPTOR,
      PASSWORD_DESCRIPTOR,
      PRIVATE_KEY_FILE_DESCRIPTOR,
      PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
      new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
      new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
      TRANSFER_MODE_DESCRIPTOR,
      new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false),
      RETRY_LIMIT_DESCRIPTOR,
      RETRY_INTERVAL_DESCRIPTOR,
      new PropertyDescriptor(decodeString(prepareChars("")),
          new BooleanField(true), false, false
      ),
      UPLOAD_BUFFER_SIZE_DESCRIPTOR,
      DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
      USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
      START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
      DEBUG_FILE_DESCRIPTOR,
      TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
      LOG_ACTION_DESCRIPTOR,
  };


  protected String localFile;
  protected String remoteDirectory;
  /**
   * Both default to true, matching the BooleanField(true) descriptors.
   */
  protected boolean overwriteIfFileExists = true;
  protected boolean resumeOnFail = true;

  /**
   * Built by init() from localFile; its name is used for the remote existence check.
   */
  protected File target;
  /**
   * Set only after all attempts succeed; init() clears it so a reused action does not report an
   * earlier upload.
   */
  protected boolean fileUploaded;

  public SftpFileUploadAction() {
    // The first entry of strings becomes the superclass argument.
    super(strings[0]);
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  public void setRemoteDirectory(String remoteDirectory) {
    this.remoteDirectory = remoteDirectory;
  }

  public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
    this.overwriteIfFileExists = overwriteIfFileExists;
  }

  public void setResumeOnFail(boolean resumeOnFail) {
    this.resumeOnFail = resumeOnFail;
  }


  @Override
  protected void execute() throws Exception {
    init();

    uploadFile();

    setResultMessage();
  }

  protected void init() throws Exception {
    initClient();
    // localFile must be set before execute(); a null path makes the File constructor throw.
    target = new File(localFile);
    fileUploaded = false;
  }

  protected void uploadFile() throws Exception {
    try {
      // The connection opened here is reused by the first attempt, since UploadOperation.connect()
      // connects only when the client is not connected.
      client.connect();
      assertFileUploadAllowed();

      UploadOperation operation = new UploadOperation(client, target, remoteDirectory, transferMode, resumeOnFail);
      // The count passed is retryLimit + 1, so a retry limit of 2 gives 3.
      Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);

      attemptable.call();

      fileUploaded = true;

      // Not reached when FileExistsException is thrown, so a skipped upload fires no event.
      fireExternalFileUploaded(target);
    } catch (FileExistsException ignore) {
      // the remote file exists and overwriting is disabled, so nothing is uploaded
    } finally {
      cleanup();
    }
  }

  protected void setResultMessage() {
    // The first message is for a completed upload and the second for a skip; both receive
    // localFile.
    resultMessage = fileUploaded ? String.format(strings[1], localFile)
        : String.format(strings[2], localFile);
  }

  protected void assertFileUploadAllowed() throws Exception {
    // The listing is fetched only when overwriting is disabled.
    if (!overwriteIfFileExists && fileExists()) {
      throw new FileExistsException();
    }
  }

  protected boolean fileExists() throws Exception {
    String filename = target.getName();
    // Changes the client's current directory as a side effect; prepareOperation() sets the same
    // directory again on each attempt.
    client.setDir(remoteDirectory);
    Enumeration files = client.getDirListing();
    while (files.hasMoreElements()) {
      // Exact, case-sensitive match on the file name only; an empty listing returns false.
      if (filename.equals(((SftpFile) files.nextElement()).getFilename())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Used only as a signal between assertFileUploadAllowed() and uploadFile(); it carries no
   * message.
   */
  protected static class FileExistsException extends Exception {
  }

  private final static String[] strings;

  public static class UploadOperation implements Callable<Void> {

    private final Sftp client;
    private final File localFile;
    private final String remoteDirectory;
    private final String transferMode;
    private final boolean resumeOnFail;

    /**
     * The number of calls that have finished, counted in cleanup(); it lives as long as this
     * operation object does.
     */
    private int attempt;

    private static final String[] strings;
    static {
      String[] x = new String[]{
          decodeChars(encodeChars("")),
          decodeChars(encodeChars("")),
          decodeChars(encodeChars("")),
      };
      strings = x;
    }

    public UploadOperation(Sftp client, File localFile, String remoteDirectory, String transferMode, boolean resumeOnFail) {
      this.client = client;
      this.localFile = localFile;
      this.remoteDirectory = remoteDirectory;
      this.transferMode = transferMode;
      this.resumeOnFail = resumeOnFail;
    }


    public Void call() throws Exception {
      try {
        connect();

        prepareOperation();

        uploadFile();

        return null;
      } finally {
        cleanup();
      }
    }

    private void connect() throws Exception {
      // Only the first attempt finds the connection from uploadFile() still open; cleanup()
      // disconnects after every call.
      if (!client.isConnected()) {
        client.connect();
      }
    }

    private void prepareOperation() throws Exception {
      client.setDir(remoteDirectory);
      initTransferMode();
    }

    private void uploadFile() throws Exception {
      if (shouldResume()) {
        tryResume();
        return;
      }
      client.upload(localFile);
    }

    private void cleanup() {
      client.disconnect();
      // Counted in finally, so a failed call also increases it and the next call may resume.
      attempt++;
    }

    private void initTransferMode() {
      // Calling equals on the constant tolerates a null transferMode; if no entry matches, the
      // client's mode is left as it was.
      if (strings[0].equals(transferMode)) {
        client.setAscii();
      } else if (strings[1].equals(transferMode)) {
        client.setBinary();
      } else if (strings[2].equals(transferMode)) {
        client.setAuto(true);
      }
    }

    private boolean shouldResume() {
      // The first call always does a full upload; for example, with resumeOnFail true the second
      // call (attempt 1) resumes.
      return attempt > 0 && resumeOnFail;
    }

    // Falls back to a full upload when resuming fails
    private void tryResume() throws Exception {
      try {
        // The resume offset is the size of the remote file with the local file's name in the
        // current remote directory.
        client.resumeUpload(localFile, client.getFilesize(localFile.getName()));
      } catch (Exception ignore) {
        client.upload(localFile);
      }
    }

    /**
     * Only a one-character input is changed here; longer and empty inputs come back untouched.
     */
    private static char[] encodeChars(String x) {
      char[] c = x.toCharArray();
      if (c.length == 1) {
        c[0] = (char) (c[0] ^ 'f');
      }
      return c;
    }

    /**
     * The key repeats every five positions, so positions 0 and 5 get the same key.
     */
    private static char key(int n) {
      switch (n % 5) {
        case 0:
          return 119;
        case 1:
          return 13;
        case 2:
          return 111;
        case 3:
          return 36;
        default:
          return 102;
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
  /**
   * Only a one-character input is changed here; longer and empty inputs come back untouched.
   */
  private static char[] prepareChars(String rawString) {
    char[] chars = rawString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 18);
    }
    return chars;
  }

  /**
   * The key repeats every five positions, so positions 0 and 5 get the same key.
   */
  private static char key(int n) {
    switch (n % 5) {
      case 0:
        return 83;
      case 1:
        return 116;
      case 2:
        return 58;
      case 3:
        return 1;
      default:
        return 18;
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
}
