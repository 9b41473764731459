package com.elrorio.inet.ftp;

/**
 * Thread that issues the retrieve command on the source server during an FXP transfer.
 */
public class FxpRetr extends Thread {

  private Fxp fxp;
  private Ftp sourceFtp;
  private Ftp targetFtp;
  private String filename;

  private static final String retrCommand = decodeToString(decodeToChars(""));

  /**
   * Creates the thread.
   *
   * @param fxp      Fxp object.
   * @param source   Source Ftp object.
   * @param target   Target Ftp object.
   * @param filename File name.
   */
  public FxpRetr(Fxp fxp, Ftp source, Ftp target, String filename) {
    this.fxp = fxp;
    sourceFtp = source;
    targetFtp = target;
    this.filename = filename;
  }

  /**
   * Runs retr command.
   */
  @Override
  public void run() {
    try {
      sourceFtp.issueCommand(retrCommand + filename);
    } catch (Exception e) {
      fxp.fireFxpFailed(sourceFtp, targetFtp, filename, e);
    }

  }

  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x18;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 24;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

}
