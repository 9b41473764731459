/*
 * Runs an MLST exchange for one name and keeps the parsed result. execute needs setFilename to
 * have been called first: it sends the command, checks that the reply is positive, takes the
 * second line of the reply and parses it into an FtpFile that getFile returns. getFile returns
 * null until an execute call succeeds.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class MLSTRequest extends AbstractRequest {

  private static final String BARE_COMMAND = unmask(toMaskedChars(""));
  private static final String COMMAND_PREFIX =  unmask(toMaskedChars(""));

  /**
   * A single static parser is shared by every request instance.
   */
  private static final MLSDParser parser = new MLSDParser();


  private String filename;
  private FtpFile file;

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    Assert.notNull(filename);
    this.filename = filename;
  }

  public FtpFile getFile() {
    return file;
  }

  @Override
  public boolean isValid() {
    // A request counts as valid once any filename has been set, including a zero-length one.
    return filename != null;
  }

  @Override
  public void execute(ClientProtocolInterpreter interpreter) throws FtpException {
    Assert.notNull(interpreter);

    assertIsValid();

    // A zero-length filename sends the bare command and asks about the server's default target;
    // any other name is appended to the command prefix.
    interpreter.sendCommand(filename.length() > 0 ? COMMAND_PREFIX + filename : BARE_COMMAND);

    String response = interpreter.receiveReply();
    assertIsPositive(response);

    // The reply is read line by line: the first line is skipped and only the next line is parsed
    // as the entry.
    BufferedReader rd = new BufferedReader(new StringReader(response));
    try {
      rd.readLine(); // skip first line of response
      String fileInfo = rd.readLine(); // read the entry line

      file = parser.parse(fileInfo);
    } catch (Exception e) {
      // Any failure while reading or parsing is rethrown as FtpException, keeping the message and
      // the cause.
      throw new FtpException(e.getMessage(), e);
    }
  }

  private static char[] toMaskedChars(String s) {
    char[] masked = s.toCharArray();
    if (masked.length == 1) {
      masked[0] ^= 0x53;
    }
    return masked;
  }

  private static String unmask(final char[] masked) {
    char[] chars = masked;
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 91;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 101;
          break;
        case 3:
          key = 33;
          break;
        default:
          key = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
