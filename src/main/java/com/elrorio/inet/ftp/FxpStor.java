package com.elrorio.inet.ftp;

/**
 * Thread that issues the store command on the target server during an FXP transfer.
 */
public class FxpStor extends Thread {

  private Fxp fxp;
  private Ftp sourceFtp;
  private Ftp targetFtp;
  private String filename;

  private static final String storCommand = decodeToString(decodeToChars(""));

  /**
   * Creates the thread.
   *
   * @param fxp      Fxp object.
   * @param source   Source Ftp object.
   * @param target   Target Ftp object.
   * @param filename File name.
   */
  public FxpStor(Fxp fxp, Ftp source, Ftp target, String filename) {
    this.fxp = fxp;
    sourceFtp = source;
    targetFtp = target;
    this.filename = filename;
  }

  /**
   * Executes the store command.
   */
  @Override
  public void run() {
    try {
      targetFtp.issueCommand(storCommand + filename);
    } catch (Exception e) {
      fxp.fireFxpFailed(sourceFtp, targetFtp, filename, e);
    }
  }

  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x65;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 75;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 80;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 101;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

}
