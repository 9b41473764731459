/*
 * Logs SSH transport events (version exchange, start and end of key exchange, the chosen suite,
 * each message sent or received, close and errors) through the inherited info and error methods.
 * The texts come from a static string table built when the class loads. The methods that append an
 * argument return early when getLevel() compares greater than INFO, so the toString of the
 * version, suite or message is only built when it would be logged.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class SshLogger extends Logger {

    /**
     * Built once at class load by passing each literal through toScrambledChars and then
     * unscrambleString; the methods below pick entries by fixed index, so the order of the nine
     * entries matters.
     */
    private static final String[] obfuscatedStrings = {unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
                                       unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
                                       unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
                                       unscrambleString(toScrambledChars(""))};

    public SshLogger(Level level, PrintStream stream) {
        super(level, stream);
    }

    public void closed() {
        info(obfuscatedStrings[3]);
    }

    public SshLogger(PrintStream stream) {
        super(stream);
    }

    public void kexStarted() {
        info(obfuscatedStrings[7]);
    }

    public void kexFinished() {
        info(obfuscatedStrings[8]);
    }

    public void suite(AlgorithmSuite suite) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(obfuscatedStrings[5] + suite);
    }

    public void localVersion(ProtocolVersion version) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(obfuscatedStrings[1] + version);
    }

    public void remoteVersion(ProtocolVersion version) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(obfuscatedStrings[4] + version);
    }

    public void messageSent(Message message) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(obfuscatedStrings[2] + message);
    }

    public void messageReceived(Message message) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(obfuscatedStrings[0] + message);
    }

    @Override
    public void error(Throwable t) {
        // Overrides the one-argument error so that every logged Throwable gets the fixed prefix
        // from the table.
        error(obfuscatedStrings[6], t);
    }

  private static char[] toScrambledChars(String s) {
    char[] chars = s.toCharArray();
    // A one-char input is XORed with 0x12 here, and unscrambleString then XORs index 0 with 0x7,
    // so such a char ends up XORed with both.
    if (chars.length == 1) {
      chars[0] ^= 0x12;
    }
    return chars;
  }

  private static String unscrambleString(char[] chars) {
    char[] byteChars = chars;
    for (int i = 0; i < byteChars.length; i++) {
      // The key repeats every five positions (index 0 gives 0x7, 1 gives 0x10, 2 gives 0x5, 3
      // gives 0x1C, 4 gives 0x12); the array is changed in place and the result is interned.
      byteChars[i] = (char)(byteChars[i] ^ (i % 5 == 4 ? 0x12: (i % 5 == 3 ? 0x1C: (i % 5 == 2 ? 0x5: (i % 5 == 1 ? 0x10: 0x7)))));
    }
    return new String(byteChars).intern();
  }
}
